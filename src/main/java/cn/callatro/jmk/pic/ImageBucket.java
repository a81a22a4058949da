/*
 * Groups a named folder's image items with a count field.
 */
package cn.callatro.jmk.pic;

import java.util.List;

/**
 * 
 * 某文件夹对象
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

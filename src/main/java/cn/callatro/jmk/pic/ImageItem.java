/*
 * Serializable record of one image in a folder, holding its id, two paths and a selection flag.
 */
package cn.callatro.jmk.pic;

import java.io.Serializable;

/**
 * 
 * 某文件夹中的图片对象
 *
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	//如果该图片被选中上传，图片处于被选中状态
	public boolean isSelected = false;

}

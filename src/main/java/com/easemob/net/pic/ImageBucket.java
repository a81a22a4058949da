package com.easemob.net.pic;

import java.util.List;

/**
 * 封装每个文件夹的图片信息
 */
public class ImageBucket 
{
	public int count = 0;//文件夹下图片数量
	public String bucketName;//文件夹名称
	public List<ImageItem> imageList;//文件夹下图片集合
}

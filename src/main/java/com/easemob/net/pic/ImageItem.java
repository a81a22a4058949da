package com.easemob.net.pic;

import java.io.Serializable;

/**
 * 封装每个图片信息
 */
public class ImageItem implements Serializable
{
	public boolean isSelected = false;//是否被选中
	public String thumbnailPath;//缩略图路径
	public String imagePath;//图片路径
	public String imageId;//编号
}

/*
 * Serializable record of a picture address, title, description, time, sort order and two int
 * prices.
 */
package cn.callatro.jmk.data;

import java.io.Serializable;

public class Banner implements Serializable {

	public int Id;
	public String Picture; //图片地址
	public String title; //标题
	public String Description;
	public String AddTime;
	public int Sort;
	public int Price; //价格
	public int APrice; // 原价

}

package cn.callatro.jmk.data;

import cn.callatro.jmk.data.columns.BaseColu;

/**
 * Extends BaseColu with name, guige, price and count, all set by the constructor. Note that num
 * comes before price in its arguments.
 */
public class WXQD extends BaseColu {

	public String name;
	public String guige;
	public String price;
	public int num;

	public WXQD(String name, String guige, int num, String price) {
		this.name = name;
		this.guige = guige;
		this.num = num;
		this.price = price;
	}
}

package cn.callatro.jmk.data;

/**
 * Like LHCX, with an added price string.
 */
public class LHListItem {

	public int id;

	public String name;

	public String des;

	public String price;

	public int pic;
}

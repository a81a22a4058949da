package cn.callatro.jmk.data;

/**
 * Plain holder for one line with an id, a name, a count and prices.
 */
public class WXQD_item {

	public long id;
	public String haocai;
	public int count;
	public String danjia;
	public int total;
}

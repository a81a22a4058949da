package cn.callatro.jmk.data;

/**
 * Plain holder for an id, a name, a description and an int pic.
 */
public class LHCX {

	public int id;

	public String name;

	public String des;

	public int pic;
}

package cn.callatro.jmk.data;

/**
 * Plain holder for a string, a long id and a long time.
 */
public class GongDan {

	public String xq;

	public long id;

	public long time;

}

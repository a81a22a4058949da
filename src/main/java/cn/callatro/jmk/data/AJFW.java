/*
 * Plain holder for one record's int id and six public text fields.
 */
package cn.callatro.jmk.data;

public class AJFW {

	public int id;
	public String shenfen;
	public String type;
	public String area;
	public String pingmi;
	public String price;
	public String other;
}

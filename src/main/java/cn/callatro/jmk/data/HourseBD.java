/*
 * Binding record with location fields and an identity string, plus two fixed label constants.
 */
package cn.callatro.jmk.data;

/**
 * 房屋绑定用
 * 
 */
public class HourseBD {

	public static final String YEZHU = "业主";
	public static final String ZUKE = "租客";
	public long id;
	public String hourse;
	public String city;
	public String xiaoqu;
	public String unit;
	public String shenfen;
}

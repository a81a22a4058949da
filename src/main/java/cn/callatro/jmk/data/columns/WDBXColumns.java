/*
 * Record with a creator id and name, content, a phone and an int Type whose codes YZ, ZK and JS
 * are 1 to 3.
 */
package cn.callatro.jmk.data.columns;

/**
 * 我的报修
 */
public class WDBXColumns extends BaseColu implements BaseColumns,
		AddTimeColumns {
	public static final String CREATEYID = "CreateYid";
	/**
	 * CREATENAME reads "UserName" into CreateName and PHONE reads "Mobile" into Phone, so key
	 * strings differ from field names.
	 */
	public static final String CREATENAME = "UserName";
	public static final String CONTENT = "Content";
	public static final String PHONE = "Mobile";
	public static final String TYPE = "Type";
	public static final int YZ = 1;
	public static final int ZK = 2;
	public static final int JS = 3;

	public String CreateYid;
	public String CreateName;
	public String Content;
	public String Phone;
	public int Type;
}

/*
 * Record whose int Type is read from "SuggestType", with codes JY = 1 and TS = 2, plus content and
 * a phone read from "Mobile".
 */
package cn.callatro.jmk.data.columns;

/**
 * 我的投诉建议
 */
public class WDTSJYColumns extends BaseColu implements BaseColumns,
		AddTimeColumns {
	public static final int JY = 1;
	public static final int TS = 2;

	public static final String TYPE = "SuggestType";
	public static final String CONTENT = "Content";
	public static final String PHONE = "Mobile";

	public int Type;
	public String Content;
	public String Phone;

}

package cn.callatro.jmk.data;

/**
 * Mutable post record with a type code (0 to 7), text, picture ids and four counters. time
 * defaults to the moment the object is created.
 */
public class ListItem {
	public static final int TYPE_ZS = 0;
	public static final int TYPE_HD = 1;
	public static final int TYPE_WZ = 2;
	public static final int TYPE_TC = 3;
	public static final int TYPE_QZ = 4;
	public static final int TYPE_JS = 5;
	public static final int TYPE_XQ = 6;
	public static final int TYPE_WY = 7;

	public int userid;
	public String title;
	public String content;
	public int[] pic;

	public long id;
	public long time = System.currentTimeMillis();
	public int pl_number = 0;
	public int zan_number = 0;
	public int cy_number = 0;
	public int cy_total = 0;

	/**
	 * iszan takes ZAN (1) or NO_ZAN (2) and starts as NO_ZAN, so 0 is not a valid value.
	 */
	public static final int ZAN = 1;
	public static final int NO_ZAN = 2;

	public int type;
	public int iszan = NO_ZAN;

}

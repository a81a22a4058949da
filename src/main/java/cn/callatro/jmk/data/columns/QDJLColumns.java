/*
 * Holds one order-list row. String constants name the server fields; the public fields hold their
 * parsed values. WQR through YQX give the codes 1 to 4 for the state field.
 */
package cn.callatro.jmk.data.columns;

public class QDJLColumns extends BaseColu implements BaseColumns {
	public static final String LIST = "OrderList";
	public static final String NAME = "Name";
	public static final String TIME = "AddTime";
	public static final String GUIGE = "AttributeName";
	public static final String NUMBER = "Count";
	public static final String STATE = "Status";
	public static final String SORT = "Sort";
	/**
	 * 待确认
	 */
	public static final int WQR = 1;
	/**
	 * 已确认
	 */
	public static final int YQR = 2;
	/**
	 * 已完成
	 */
	public static final int WC = 3;
	/**
	 * 已取消
	 */
	public static final int YQX = 4;

	public String name;
	public long time;
	public String guige;
	public int number;
	public int state;
	public int sort;
}

/*
 * Extends BaseColu and implements BaseColumns, with start and end times as longs plus price, name,
 * description and status fields.
 */
package cn.callatro.jmk.data;

import cn.callatro.jmk.data.columns.BaseColu;
import cn.callatro.jmk.data.columns.BaseColumns;

public class CardPacket extends BaseColu implements BaseColumns {

	public long StartDate;//开始时间
	public long EndDate;//结束时间
	public int Price;//价格
	public String CouponName;//名称
	/**
	 * Stays 0 until a value is assigned.
	 */
	public int StoreId=0;
	public String Description;
	public int BMId;
	public int status;

    public int CouponType;
}

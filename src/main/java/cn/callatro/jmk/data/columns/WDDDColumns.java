/*
 * Order record with a nested DDItem for each entry in its lists field. LIST names the
 * "OrderDetails" array that fills lists.
 */
package cn.callatro.jmk.data.columns;

import java.util.List;

/**
 * 我的订单
 */
public class WDDDColumns extends BaseColu implements BaseColumns {
	public static final String ORDERNUM = "OrderNum";
	public static final String SHOPNAME = "BMName";
	public static final String STATE = "State";
	/**
	 * SHIFU reads "TotalPrice" into ShiFu, and URL reads "BMURL" into Url, so key strings differ
	 * from the field names.
	 */
	public static final String SHIFU = "TotalPrice";
	public static final String COUNT = "Count";
	public static final String URL = "BMURL";
	public static final String LIST = "OrderDetails";

	public String OrderNum;
	/**
	 * 店名
	 */
	public String BMName;
	/**
	 * 状态
	 */
	public int State;
	/**
	 * 实付
	 */
	public float ShiFu;
	/**
	 * 数量
	 */
	public int Count;
	/**
	 * 链接
	 */
	public String Url;
	/**
	 * 商品列表
	 */
	public List<DDItem> lists;

	/**
	 * One order entry with its own OrderNum. NAME, PIC, NUMBER, DANJIA and GUIGE read ProductName,
	 * ProductImg, Count, Price and Prop into Name, Pic, Number, DanJia and GuiGe.
	 */
	public static class DDItem extends BaseColu implements BaseColumns {
		public static final String ORDERNUM = "OrderNum";
		public static final String NAME = "ProductName";
		public static final String PIC = "ProductImg";
		public static final String NUMBER = "Count";
		public static final String DANJIA = "Price";
		public static final String GUIGE = "Prop";
		public static final String PURL = "PURL";

		public String OrderNum;
		/**
		 * 名称
		 */
		public String Name;
		/**
		 * 图片
		 */
		public String Pic;
		/**
		 * 数量
		 */
		public int Number;
		/**
		 * 单价
		 */
		public float DanJia;
		/**
		 * 规格
		 */
		public String GuiGe;
		/**
		 * 链接
		 */
		public String Url;
	}

}

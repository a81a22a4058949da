/*
 * Flash-sale record. String constants name the server fields, and public fields hold the parsed
 * values. Small int constants give the codes named after the IsSoldOut, IsNeedYY, IsYY and IsBuy
 * fields.
 */
package cn.callatro.jmk.data.columns;

/**
 * 秒杀活动
 */
public class SecKillColumns extends BaseColu implements BaseColumns {
    public static final String ISNEEDYY = "IsNeedYY";
    public static final String SECKILLTYPE = "SeckillType";
    public static final String NAME = "Name";
    public static final String SERVERTIME = "ServerTime";
    public static final String COUNT = "Count";
    public static final String BUYCOUNT = "BuyCount";
    public static final String ISSOLDOUT = "IsSoldOut";
    public static final String ISYY = "IsYY";
    public static final String ISBUY = "IsBuy";
    public static final String PRODUCTID = "ProductId";
    public static final String PRODUCTNAME = "ProductName";
    public static final String SECKILLIMG = "SecKillImg";
    public static final String STATUS = "Status";
    public static final String HIGHPRICE = "HighPrice";
    public static final String LOWPRICE = "LowPrice";
    public static final String YYCOUNT = "YYCount";
    public static final String STARTTIME = "StartTime";
    public static final String ENDTIME = "EndTime";
    /**
     * PROPERTYLIST, PRODUCTINFO and SCODE have no member in this class. SecKillDetailColumns adds
     * property and product-info members.
     */
    public static final String PROPERTYLIST = "PropertyList";
    public static final String PRODUCTINFO = "ProductInfo";
    public static final String SCODE = "SCode";
    /**
     * 未下架
     */
    public static final int NO_SOLDOUT = 0;
    /**
     * 已下架
     */
    public static final int SOLDOUT = 1;
    /**
     * Each NO_ constant is 0 and its partner is 1, so these flags are 0/1 ints. Only the IsYY
     * group has a third code, YYQX = 2.
     */
    public static final int NO_NEEDYY = 0;
    /**
     * 需要预约
     */
    public static final int NEEDYY = 1;
    public static final int NO_YY = 0;
    /**
     * 已预约
     */
    public static final int YY = 1;
    /**
     * 已失效
     */
    public static final int YYQX = 2;
    public static final int NO_Buy = 0;
    /**
     * 已购买
     */
    public static final int Buy = 1;
    public String Name;
    /**
     * time starts at 0. Like typename_top and typename_bottom, it has no key constant in this
     * class.
     */
    public long time = 0;
    public long ProductId;
    public String ProductName;
    public String SecKillImg;
    public int Status;
    public double HighPrice;
    public double LowPrice;
    public int YYCount;
    /**
     * StartTime, EndTime and ServerTime are longs, so all three can be compared directly with the
     * same arithmetic.
     */
    public long StartTime;
    public long EndTime;
    public int IsYY;
    public long ServerTime;
    public int Count;
    public int BuyCount;
    public int IsSoldOut;
    public int IsBuy;
    public String typename_top;
    public String typename_bottom;
    public int IsNeedYY;
}

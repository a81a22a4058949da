/*
 * Activity record built by inheritance: it extends MessageMarketColumns, which extends
 * MessageOtherColumns and then BaseColu. It gains every key and field from that chain and adds
 * Title, ATime, PartCount and IsPart. The listed interfaces are already implemented by its parent.
 */
package cn.callatro.jmk.data.columns;

/**
 * 活动表
 * 
 */
public class MessageActivityColumns extends MessageMarketColumns implements
        BaseColumns, AddTimeColumns, IsShowColumns {
    public static final String TITLE = "Title";
    public static final String ATIME = "ATime";
    public static final String PARTCOUNT = "PartCount";
    public static final String ISPART = "IsPart";

    public int IsPart;
    public int PartCount;
    public String Title;
    public long ATime;

}

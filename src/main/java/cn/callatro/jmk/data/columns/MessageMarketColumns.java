/*
 * Adds Phone and IsShowPhone to everything inherited from MessageOtherColumns, and is itself the
 * parent of MessageActivityColumns.
 */
package cn.callatro.jmk.data.columns;

/**
 * 广场
 * 
 */
public class MessageMarketColumns extends MessageOtherColumns implements
        BaseColumns, AddTimeColumns, IsShowColumns {
    public static final String PHONE = "Phone";
    public static final String ISSHOWPHONE = "IsShowPhone";

    public String Phone;
    public int IsShowPhone;

}

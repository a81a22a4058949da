/*
 * Pairs String key constants with same-named public fields, and inherits the AddTime, Id and
 * IsShow fields from BaseColu.
 */
package cn.callatro.jmk.data;

import cn.callatro.jmk.data.columns.BaseColu;
import cn.callatro.jmk.data.columns.BaseColumns;

public class ZhuHu extends BaseColu implements BaseColumns {

    /**
     * ZhuHu.ID resolves to "CustomerId", because this constant hides the "Id" value that
     * BaseColumns.ID holds.
     */
    public static final String ID = "CustomerId";
    public static final String YID = "YId";
    public static final String CUSTOMERNAME = "CustomerName";
    public static final String AVATAR = "Avatar";
    public static final String CUSTOMERIDENTITY = "CustomerIdentity";
    public static final String HOUSEID = "HouseId";
    public static final String HOMEUSERID = "HomeUserId";
    public static final String CUSTOMERPHONE = "CustomerPhone";
    public static final String HOUSEGUID = "HouseGuid";

    public String YId;
    public String CustomerName;
    /**
     * Avatar is a long here, while several other record classes in this package hold an avatar as
     * an int.
     */
    public long Avatar;
    public int CustomerIdentity;
    public long HouseId;
    public long HomeUserId;
    public String CustomerPhone;
    public String HouseGuid;

}

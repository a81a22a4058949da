/*
 * Activity-signup record that pairs key constants with public fields and inherits the ID, UID,
 * ISSHOW and ADDTIME keys through its three interfaces.
 */
package cn.callatro.jmk.data.columns;

/**
 * 活动报名表
 * 
 */
public class ActivityFollowColumns extends BaseColu implements BaseColumns,
        IsShowColumns, AddTimeColumns {

    public static final String YID = "YId";
    public static final String LOGINNAME = "Name";
    public static final String AVATAR = "Avatar";
    /**
     * Key and field names differ here: the constant holds "SourceId", but the matching field is
     * ActivityId.
     */
    public static final String ACTIVITYID = "SourceId";
    public static final String PHONE = "Phone";
    public static final String ISRENZHENG = "IsRenZheng";
    public static final String REMARK = "Remark";

    public String YId;
    public int Avatar;
    public long ActivityId;
    public String Name;
    public String Phone;
    public int IsRenZheng;
    public String Remark;
}

package cn.callatro.jmk.data.columns;

/**
 * communities 在表中是1，0为啥也不是所以是系统公告
 * 
 */
public class NoticeColumns extends BaseColu implements BaseColumns,
        IsShowColumns, AddTimeColumns {

    /**
     * SYGG, GGLB and GGXQ run 0 to 2. SQ and WY start at 1 and form a separate set.
     */
    public static final int SYGG = 0;
    public static final int GGLB = 1;
    public static final int GGXQ = 2;

    public static final int SQ = 1;
    public static final int WY = 2;

    public static final String NOTICETYPEID = "NoticeTypeId";
    public static final String TITLE = "Title";
    public static final String TYPENAME = "TypeName";
    public static final String CONTENT = "Content";
    public static final String VILLAGEID = "VillageId";
    public static final String ISHOMESHOW = "IsHomeShow";
    public static final String SYSTEMFLAG = "SystemFlag";
    public static final String EMPLOYID = "EmployId";
    public static final String REMARK = "Remark";

    /**
     * NoticeTypeId and VillageId are int here, while MessageColumns and MenuColumns hold VillageId
     * as long.
     */
    public int NoticeTypeId;
    public String Title;
    public String TypeName;
    /**
     * 公告内容
     */
    public String Content;
    /**
     * 社区id
     */
    public int VillageId;
    /**
     * 是否在首页显示
     */
    public int IsHomeShow;
    /**
     * 是否是系统公告
     */
    public int SystemFlag;
    /**
     * 员工id
     */
    public int EmployId;
    /**
     * 备注
     */
    public String Remark;

}

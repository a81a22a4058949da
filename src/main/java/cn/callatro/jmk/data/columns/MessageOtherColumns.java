/*
 * Base record of the message chain: MessageMarketColumns and then MessageActivityColumns extend
 * it. It pairs String keys with public fields, so each key and field declared here is inherited by
 * both subclasses.
 */
package cn.callatro.jmk.data.columns;

/**
 * totrade表
 * 
 * 
 */
public class MessageOtherColumns extends BaseColu implements BaseColumns,
        AddTimeColumns, IsShowColumns {

    public static final String CONTENT = "Content";
    public static final String IMGLIST = "ImgList";
    public static final String CREATENAME = "CreateName";
    public static final String CREATEAVATAR = "CreateAvatar";
    public static final String CREATEYID = "CreateYid";
    /**
     * The key text is "CommontCount", spelled the same as its field, so both must change together.
     */
    public static final String COMMONTCOUNT = "CommontCount";
    public static final String STATUS = "Status";
    public static final String VILLAGE = "Village";
    public static final String VILLAGENAME = "VillageName";
    public static final String SOURCEID = "SourceId";
    public static final String ISLOVE = "IsLove";
    public static final String ISREVIEW = "IsReview";
    public static final String SHARECOUNT = "ShareCount";
    public static final String LOVECOUNT = "LoveCount";
    public static final String ISRENZHENG = "IsRenZheng";
    public static final String REMARK = "Remark";

    /**
     * LIST is 1 and ITEM is 0, two int codes; no field in this class is checked against them.
     */
    public static final int LIST = 1;
    public static final int ITEM = 0;

    /**
     * ALL, WFB and WCY run 0 to 2. ALL has the same value as ContantColumns.ALL but is a separate
     * constant.
     */
    public static final int ALL = 0;
    public static final int WFB = 1;
    public static final int WCY = 2;

    public String Content;
    public String ImgList;
    public String CreateName;
    public int CreateAvatar;
    public String CreateYid;
    public int CommontCount;
    public int Status;
    /**
     * Village is a long id, and VillageName holds its display text separately.
     */
    public long Village;
    public String VillageName;
    public long SourceId;
    public int IsLove;
    public int IsReview;
    public int ShareCount;
    public int LoveCount;
    public int IsRenZheng;
    public String Remark;
}

/*
 * Like record that pairs String keys with public fields of the same names.
 */
package cn.callatro.jmk.data.columns;

/**
 * 各种模块的点赞表 SourceId 该点赞所对应Module的Id LoveName 点赞人Name LoveAvatar 点赞人头像
 * LoveYid 点赞人Yid AddTime 时间 Mark 特殊点用 IsRenZheng 点赞人是否认证
 * 
 */
public class AllZanColumns extends BaseColu implements BaseColumns {
    public static final String FUNCTIONID = "FunctionId";
    public static final String SOURCEID = "SourceId";
    public static final String MCONTENT = "MContent";
    public static final String LOVENAME = "LoveName";
    public static final String LOVEAVATAR = "LoveAvatar";
    public static final String LOVEYID = "LoveYid";
    /**
     * This class declares its own ADDTIME key instead of implementing AddTimeColumns.
     */
    public static final String ADDTIME = "AddTime";
    public static final String MARK = "Mark";
    public static final String ISRENZHENG = "IsRenZheng";

    public long FunctionId;
    public long SourceId;
    public String MContent;
    public String LoveName;
    public int LoveAvatar;
    public String LoveYid;
    /**
     * This AddTime field hides the one inherited from BaseColu, so code that reads the object
     * through a BaseColu reference sees a separate value.
     */
    public long AddTime;
    public int Mark;
    public int IsRenZheng;
}

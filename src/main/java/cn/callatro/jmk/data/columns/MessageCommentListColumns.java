/*
 * Comment-list record that pairs String keys with public fields and inherits Id, AddTime and
 * IsShow from BaseColu. ISREPLY is the key for the IsReply field, which is paired with the REPLY
 * and NOREPLY codes declared here.
 */
package cn.callatro.jmk.data.columns;

/**
 * 所有模块的评论表
 * 
 * FunctionId ContantColumns.xx SourceId 模块的id ReplyName 回复人的Name
 * ReplyYid 回复的人的Yid CreateName 评论创建人的Name CreateAvatar 评论创建者的Avatar
 * CreateYid 评论创建者的Yid Content 评论内容 IsShow ADDTIME IsReply 是否为回复
 * 
 * 
 */
public class MessageCommentListColumns extends BaseColu implements
        BaseColumns, IsShowColumns, AddTimeColumns {
    public static final String FUNCTIONID = "FunctionId";
    public static final String SOURCEID = "SourceId";
    public static final String REPLYNAME = "ReplyName";
    public static final String REPLYYID = "ReplyYid";
    public static final String CREATENAME = "CreateName";
    public static final String CREATEAVATAR = "CreateAvatar";
    public static final String CREATEYID = "CreateYid";
    public static final String CONTENT = "Content";
    public static final String ISREPLY = "IsReply";
    public static final String ISRENZHENG = "IsRenZheng";

    /**
     * REPLY is 1 and NOREPLY is 0, the same values as ContantColumns.REPLY and NOREPLY, though
     * they are separate constants.
     */
    public static final int REPLY = 1;
    public static final int NOREPLY = 0;

    public long FunctionId;
    public long SourceId;
    public String ReplyName;
    public String ReplyYid;
    public String CreateName;
    /**
     * CreateAvatar is a long here, unlike the int in CommentColumns and MessageOtherColumns; the
     * 0L initialiser equals the default.
     */
    public long CreateAvatar = 0L;
    public String CreateYid;
    public String Content;
    public int IsReply;
    public int IsRenZheng;

}

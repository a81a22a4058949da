/*
 * Comment record that pairs each String key with a public field of the same name. It declares its
 * own ADDTIME key instead of implementing AddTimeColumns.
 */
package cn.callatro.jmk.data.columns;

public class CommentColumns extends BaseColu implements BaseColumns {

    /**
     * 对应的模块的id
     */
    public static final String FUNCTIONID = "FunctionId";
    /**
     * 对应的评论对象的id
     */
    public static final String SOURCEID = "SourceId";
    /**
     * 回复者
     */
    public static final String REPLYNAME = "ReplyName";
    /**
     * 同上Yid
     */
    public static final String REPLYYID = "ReplyYid";
    /**
     * Keys for the OldName, OldYid and OldContent fields below; the OldContent field is declared
     * last of all.
     */
    public static final String OLDNAME = "OldName";
    public static final String OLDYID = "OldYid";
    public static final String OLDCONTENT = "OldContent";
    /**
     * 评论内容
     */
    public static final String CONTENT = "Content";
    /**
     * 评论者名字
     */
    public static final String CREATENAME = "CreateName";
    /**
     * 评论者头像
     */
    public static final String CREATEAVATAR = "CreateAvatar";
    /**
     * 评论者Yid
     */
    public static final String CREATEYID = "CreateYid";
    /**
     * 类型
     */
    public static final String TYPE = "Type";
    /**
     * 特殊标记使用
     */
    public static final String MARK = "Mark";
    /**
     * 评论时间
     */
    public static final String ADDTIME = "AddTime";

    public long FunctionId;
    public long SourceId;
    public String ReplyName;
    public String ReplyYid;
    public String OldName;
    public String OldYid;
    public String Content;
    public String CreateName;
    /**
     * CreateAvatar is an int here, but MessageCommentListColumns stores it as a long.
     */
    public int CreateAvatar;
    public String CreateYid;
    public int Type;
    /**
     * This AddTime field hides BaseColu.AddTime, so a BaseColu reference reads a different field
     * than a CommentColumns reference does.
     */
    public long AddTime;
    public int Mark;
    public String OldContent;

}

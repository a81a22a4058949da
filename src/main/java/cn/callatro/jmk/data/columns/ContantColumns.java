/*
 * Holds shared int codes only, with no fields or instances. Many names share a value: ZAN, SHOW,
 * RENZHENG, REPLY and PART all equal 1, while NOZAN, ALL, NOPART and NOSHOW all equal 0. A stored
 * number therefore does not show which constant set it came from, so each reader must know the
 * context.
 */
package cn.callatro.jmk.data.columns;

/**
 * 通用的常量定义
 * 
 */
public class ContantColumns {
    /**
     * 点赞的情况
     */
    public static final int ZAN = 1;
    public static final int NOZAN = 0;
    /**
     * LIANJIE is -1, outside the 0 and 1 pair used by ZAN and NOZAN.
     */
    public static final int LIANJIE = -1;
    /**
     * 每页显示的条目
     */
    public static final int PAGECOUNT = 10;
    /**
     * 首页显示
     */
    public static final int HOMESHOW = 1;
    /**
     * 首页不显示
     */
    public static final int NOTHOMESHOW = 0;
    /**
     * 显示
     */
    public static final int SHOW = 1;
    /**
     * 不显示
     */
    public static final int NOSHOW = 0;
    /**
     * 已认证
     */
    public static final int RENZHENG = 1;
    /**
     * 未认证
     */
    public static final int NORENZHENG = 0;
    /**
     * 重要
     */
    public static final int IMPORTANT = 1;
    /**
     * 不重要
     */
    public static final int NOTIMPORTANT = 0;
    /**
     * is reply
     */
    public static final int REPLY = 1;
    /**
     * no reply
     */
    public static final int NOREPLY = 0;
    /**
     * REVIEW and NOREVIEW follow the same 1 and 0 pattern as the other flag pairs.
     */
    public static final int REVIEW = 1;
    public static final int NOREVIEW = 0;
    /**
     * 显示电话
     */
    public static final int SHOWPHONE = 1;
    /**
     * 不显示电话
     */
    public static final int NOSHOWPHONE = 0;

    /**
     * 参与状态 all 0, part 1, nopart 0
     */
    public static final int PART = 1;
    /**
     * NOPART and ALL are both 0, as the comment above notes, so a value of 0 cannot separate "not
     * taking part" from "all".
     */
    public static final int NOPART = 0;
    /**
     * 所有
     */
    public static final int ALL = 0;
    /**
     * 评论标题的长度
     */
    public static final int TITLE_MAX_LENGTH = 3;
    /**
     * 评论回复内容的字数限制
     */
    public static final int CONTENT_MAX_LENGTH = 10;
    /**
     * 评论的字数限制
     */
    public static final int COMMENT_MAX_LENGTH = 8;

    /**
     * 市场，交友
     */
    public static final int MARKET = 3;
    /**
     * 活动
     */
    public static final int ACTIVITY = 1;
    /**
     * 活动结项
     */
    public static final int ACTIVITY_OVER = 4;
    /**
     * ACTIVITY_DEL shares the value 3 with MARKET, so a bare 3 is only clear from context.
     */
    public static final int ACTIVITY_DEL = 3;
    /**
     * 秒杀
     */
    public static final int MIAOSHA = 5;
    /**
     * 联系客服
     */
    public static final int LXKF = 6;
    /**
     * 公告
     */
    public static final int GONGGAO = 7;
    /**
     * 其他
     */
    public static final int OTHER = 2;

    /**
     * money about
     */
    public final static int DD_ALL = 0;
    /**
     * The DD codes run 0 to 3, with DD_ALL at 0.
     */
    public final static int DD_WSH = 1;
    public final static int DD_YSH = 2;
    public final static int DD_YWC = 3;
}

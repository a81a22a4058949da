package cn.callatro.jmk.data.columns;

/**
 * 用在需要一个表中根据Show字段显示数据
 * 
 */
public interface IsShowColumns {

    public static final String ISSHOW = "IsShow";
}

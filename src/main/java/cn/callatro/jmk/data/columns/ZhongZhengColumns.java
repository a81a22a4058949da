/*
 * Record holding a title, a link, a long source id, a long read from "Village", and a string media
 * id. Each key constant is spelled like its field.
 */
package cn.callatro.jmk.data.columns;

public class ZhongZhengColumns extends BaseColu implements BaseColumns,
		IsShowColumns, AddTimeColumns {
	public static final String TITLE = "Title";
	public static final String URL = "Url";
	public static final String SOURCEID = "SourceId";
	public static final String VILLAGE = "Village";
	public static final String MEDIAID = "MediaId";


	/**
	 * 标题
	 */
	public String Title;
	/**
	 * 链接
	 */
	public String Url;
	/**
	 * 来源ID
	 */
	public long SourceId;
	/**
	 * 小区ID
	 */
	public long Village;
	/**
	 * 媒体ID
	 */
	public String MediaId;
}

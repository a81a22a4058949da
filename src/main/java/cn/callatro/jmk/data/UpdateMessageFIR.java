package cn.callatro.jmk.data;

import java.io.Serializable;

/***
 * 通过FIR升级
 * 
 */
public class UpdateMessageFIR implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys here are lower case and some differ from the field names, e.g. PATH is "update_url".
	 */
	public static String NAME = "name";
	public String name;

	public static String VERSION = "version";
	public int version;

	public static String PATH = "update_url";
	public String update_url;

	public static String VERSIONSHORT = "versionShort";
	public String versionShort;

	public static String CHANGELOG = "changelog";
	public String changelog;

}

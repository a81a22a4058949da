package cn.callatro.jmk.data;

import java.io.Serializable;

/**
 * Serializable update record in which each field is paired with a static string naming its key.
 * For example, VERSION is "Version" for the int version and TOTALSIZE is "TotalSize" for the
 * double totalsize.
 */
public class UpdateMessage implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from computing one, so compatible changes
	 * to the class do not break reading saved instances.
	 */
	private static final long serialVersionUID = 1L;

	public static String ID = "Id";
	public int id;

	public static String NAME = "Name";
	public String name;

	public static String UPDATETIME = "UpdateTime";
	public long updatetime;

	public static String VERSION = "Version";
	public int version;

	public static String VERDESCRIPTION = "VerDescription";
	public String ver_description;

	public static String TOTALSIZE = "TotalSize";
	public double totalsize;

	public static String SIZE = "Size";
	public double size;

	public static String PATH = "Path";
	public String path;

	public static String ISPUBLISH = "IsPublish";
	public boolean ispublish;

	public static String TYPEID = "TypeId";
	public int typeid;
}

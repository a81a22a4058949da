package cn.callatro.jmk.data.columns;

/**
 * Holds the key constants for the Id and UID columns, which each implementing class inherits.
 */
public interface BaseColumns {
    public static final String ID = "Id";
    public static final String UID = "UID";
}

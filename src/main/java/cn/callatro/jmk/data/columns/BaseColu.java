/*
 * Supplies the AddTime, Id and IsShow fields inherited by each record class that extends it.
 */
package cn.callatro.jmk.data.columns;

public class BaseColu {
    public long AddTime;
    public long Id;
    public int IsShow;
}

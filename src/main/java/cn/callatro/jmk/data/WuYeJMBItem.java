/*
 * Plain item record with a long id, a name, an int price and a unit string. It has no constructor,
 * so every field starts at its default.
 */
package cn.callatro.jmk.data;

public class WuYeJMBItem {

    public final static String GE = "个";
    public final static String HE = "盒";
    public final static String MI = "米";

    public long id;

    public String name;

    public int price;

    public String unit;

}

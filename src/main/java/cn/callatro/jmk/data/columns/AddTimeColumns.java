/*
 * Shares the single AddTime key with each class that implements it.
 */
package cn.callatro.jmk.data.columns;

public interface AddTimeColumns {

    public static final String ADDTIME = "AddTime";
}

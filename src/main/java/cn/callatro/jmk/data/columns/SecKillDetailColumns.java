/*
 * Extends the flash-sale record with a property count and list, a product info object and an int
 * array named pics.
 */
package cn.callatro.jmk.data.columns;

import java.util.List;

public class SecKillDetailColumns extends SecKillColumns {
    public static final String PROPERTYCOUNT = "PropertyCount";
    /**
     * Redeclares the parent's PRODUCTINFO with the same value, so both names give "ProductInfo".
     */
    public static final String PRODUCTINFO = "ProductInfo";
    public int PropertyCount;
    public List<PropertyColumns> propertyColumnslists;
    public ProductInfoColumns productInfoColumns;
    public int[] pics;

}

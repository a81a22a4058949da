/*
 * Product-property record with a long ProductId, a Name and three int fields: Price, SalePrice and
 * SaleStock. The class does no range checks, so negative or zero values are stored as given.
 */
package cn.callatro.jmk.data.columns;

/**
 * 商品属性
 * 
 * 
 */
public class PropertyColumns extends BaseColu implements BaseColumns {

    public static final String PRODUCTID = "ProductId";
    public static final String NAME = "Name";
    public static final String PRICE = "Price";
    public static final String SALEPRICE = "SalePrice";
    public static final String SALESTOCK = "SaleStock";

    public long ProductId;
    public String Name;
    public int Price;
    public int SalePrice;
    public int SaleStock;
}

/*
 * Product record that pairs name, image list, description and selling-point keys with public
 * String fields; ImgList is held as a single String.
 */
package cn.callatro.jmk.data.columns;

/**
 * 商品信息
 * 
 */
public class ProductInfoColumns extends BaseColu implements BaseColumns {

    public static final String NAME = "Name";
    public static final String IMGLIST = "ImgList";
    public static final String DESCRIPTION = "Description";
    public static final String SELLPOINT = "SellPoint";

    public String Name;
    public String ImgList;
    public String Description;
    public String SellPoint;
}

/*
 * City record that adds province, city, employee id, remark and area code fields to the inherited
 * Id, AddTime and IsShow.
 */
package cn.callatro.jmk.data.columns;

/**
 * 开城城市
 * 
 */
public class CityColumns extends BaseColu implements BaseColumns,
        IsShowColumns, AddTimeColumns {

    public static final String PROVINCE = "Province";
    public static final String ZCITY = "ZCity";
    public static final String EMPLOYID = "EmployId";
    public static final String REMARK = "Remark";
    public static final String AREACODE = "AreaCode";

    public String Province;
    public String ZCity;
    /**
     * EmployId is an int in this class.
     */
    public int EmployId;
    public String Remark;
    public String AreaCode;

}

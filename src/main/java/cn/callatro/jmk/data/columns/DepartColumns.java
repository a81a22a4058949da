/*
 * Department record that pairs String keys with public fields. Some key texts differ from their
 * field names, so each key must be matched to its field explicitly.
 */
package cn.callatro.jmk.data.columns;

/**
 * 部门表
 * 
 */
public class DepartColumns extends BaseColu implements BaseColumns {

    public static final String SERVICEPHONE = "ServicePhone";
    public static final String SERVICEPERIOD = "ServicePeriod";
    public static final String SERVICEDESCRIPTION = "ServiceDescription";
    public static final String OPENFIREIP = "OpenFireIp";
    public static final String OPENFIREPORT = "OpenFirePort";
    /**
     * The texts of IPS and KFBS, "CustomerServerSort" and "CustomerIdentification", differ from
     * the lowercase fields ips and kfbs.
     */
    public static final String IPS = "CustomerServerSort";
    public static final String KFBS = "CustomerIdentification";

    /**
     * A second pair of keys, "address" and "port", sits beside OPENFIREIP and OPENFIREPORT; no
     * field here carries these names.
     */
    public static final String OPENFIREIP1 = "address";
    public static final String OPENFIREPORT1 = "port";

    public String ServicePhone;
    public String ServicePeriod;
    public String OpenFireIp;
    public String OpenFirePort;
    public String ServiceDescription;
    public String ips;
    public String kfbs;

}

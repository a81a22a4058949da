/*
 * Mutable detail holder in which traceList starts as an empty list, so callers can append without
 * a null check, while imageList starts null.
 */
package cn.callatro.jmk.data;

import java.util.ArrayList;

import org.json.JSONArray;

public class WYTSDetail {

    public String addTime;
    public String status;
    public ArrayList<Trace> traceList = new ArrayList<Trace>();
    public String message;
    public String target;
    public String position;
    public JSONArray imageList;
}

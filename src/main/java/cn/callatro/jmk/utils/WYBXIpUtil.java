/*
 * Wraps the property repair and complaint HTTP endpoints for the client. The two submit methods
 * post form pairs through IpUtil.doPost, and the list, history and detail methods fill URL
 * templates with String.format and read the JSON reply from IpUtil.doGet. Each template puts
 * IpUtil.BX_API before a path and fills its %s slots by position, so the argument order in each
 * format call must match the query order. A reply is used only when its "result" flag is true;
 * only then are arrays such as "wxxmList", "taskList", "traceList" or "consumableList" turned into
 * item, history, Trace or Consumable objects. Inside the try blocks, failures reach callers as
 * false from the submit methods and as null from the read methods. The class keeps no state
 * between calls.
 */
package cn.callatro.jmk.utils;

import cn.callatro.jmk.adapter.WYItemAdapter;
import cn.callatro.jmk.data.Trace;
import cn.callatro.jmk.data.WYBXDetail;
import cn.callatro.jmk.data.WYHistory;
import cn.callatro.jmk.data.WYTSDetail;
import cn.callatro.jmk.data.WYTSHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物业报修http请求通用类
 *
 */
public class WYBXIpUtil {
    /** 报修图片上传 */
    public static final String Upload = "/WYGL/client/repairEvent/uploadImage";
    /** 投诉图片上传 */
    public static final String TSUpload = "/WYGL/client/complainEvent/uploadImage";
    /** 报修项目列表 */
    private static final String BXItem = IpUtil.BX_API
            + "/WYGL/client/repairEvent/getWXXMList?houseId=%s";
    /** 报修提交 */
    private static final String BXCommit = IpUtil.BX_API
            + "/WYGL/client/repairEvent/save";
    /** 报修历史 */
    private static final String BXHistory = IpUtil.BX_API
            + "/WYGL/client/repairEvent/getRunningList?houseId=%s&status=%s&pageSize=%s&pageIndex=%s";
    /** 报修已完成历史 */
    private static final String BXHistory_YWC = IpUtil.BX_API
            + "/WYGL/client/repairEvent/getFinishedList?houseId=%s&pageSize=%s&pageIndex=%s";
    /** 报修详情 */
    private static final String BX_DETAIL = IpUtil.BX_API
            + "/WYGL/client/repairEvent/getRepairEventInfo?entityId=%s&taskId=%s&processInstanceId=%s&type=%s";

    /** 投诉提交 */
    private static final String TSCommit = IpUtil.BX_API
            + "/WYGL/client/complainEvent/save";
    /** 投诉项目列表 */
    private static final String TSItem = IpUtil.BX_API
            + "/WYGL/client/complainEvent/getTSXMList?houseId=%s";
    /** 投诉历史 */
    private static final String TSHistory = IpUtil.BX_API
            + "/WYGL/client/complainEvent/getRunningList?houseId=%s&status=%s&pageSize=%s&pageIndex=%s";
    /** 投诉已完成历史 */
    private static final String TSHistory_YWC = IpUtil.BX_API
            + "/WYGL/client/complainEvent/getFinishedList?houseId=%s&pageSize=%s&pageIndex=%s";
    /** 投诉详情 */
    private static final String TS_DETAIL = IpUtil.BX_API
            + "/WYGL/client/complainEvent/getComplainEventInfo?entityId=%s&taskId=%s&processInstanceId=%s&type=%s";

    /**
     * 物业报修提交
     *
     * @param start   预约开始时间（毫秒）
     * @param end     预约结束时间（毫秒）
     * @param hid     报修房间id
     * @param content 报修内容
     * @return 成功与否
     */
    public static boolean WYBX(long start, long end, long hid, String content, ArrayList<String> medias, String name, String phone) {
        // Builds the form body for the repair submission. Every field name starts with
        // "repairEventTemp.", and the pairs go to IpUtil.doPost in the order they are added.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so start
        // and end are written in the device's default time zone. For example, start 1000 in a UTC
        // zone gives "1970-01-01 00:00:01". The instance is local to this call and so is not
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.add(new BasicNameValuePair("repairEventTemp.appointmentTimeBegin", sdf.format(start)));
        params.add(new BasicNameValuePair("repairEventTemp.appointmentTimeEnd", sdf.format(end)));
        // hid + "" gives the decimal text of the id, so 42 becomes "42".
        params.add(new BasicNameValuePair("repairEventTemp.userHouseId", hid + ""));
        params.add(new BasicNameValuePair("repairEventTemp.target", content));
        params.add(new BasicNameValuePair("repairEventTemp.username", name));
        params.add(new BasicNameValuePair("repairEventTemp.cellphone", phone));
        // Each media path adds another pair under the same "imagePath" key, so three images send
        // that key three times. The loop runs before the try block, so a null medias list throws
        // NullPointerException to the caller instead of returning false.
        for (String media : medias) {
            Utils.logger("image", media);
            params.add(new BasicNameValuePair("imagePath", media));
        }
        // flag stays false unless the reply parses and its "result" is true. A null reply, a parse
        // exception or a missing "result" all give false, because optBoolean defaults to false.
        boolean flag = false;
        try {
            String buffer = IpUtil.doPost(BXCommit, 3, params);
            if (buffer == null) {
                flag = false;
            } else {
                Utils.logger("WYBX", buffer);
                JSONObject result = new JSONObject(buffer.toString());
                flag = result.optBoolean("result");
            }
        } catch (Exception e) {
            // The exception is printed and swallowed. flag is still false here, because the only
            // assignment after parsing is the optBoolean read.
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取物业报修项目列表
     *
     * @param hid 报修房间id
     * @return 物业报修项目列表
     */
    public static List<WYItemAdapter.WYItem> getBXItem(long hid) {
        // Starts as null and stays null for a null reply, a false "result", a missing or empty
        // "wxxmList", or any exception. Callers therefore get null, never an empty list, when
        // there are no items.
        List<WYItemAdapter.WYItem> wyItems = null;
        try {
            // hid fills the houseId slot, so hid 12 gives BX_API +
            // "/WYGL/client/repairEvent/getWXXMList?houseId=12".
            String buffer = IpUtil.doGet(String.format(BXItem, hid), 3);
            Utils.logger("getBXItem url", String.format(BXItem, hid));
            if (buffer == null) {
                wyItems = null;
            } else {
                Utils.logger("BXItem", buffer);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                boolean result = jsonObject.optBoolean("result");
                if (result) {
                    JSONArray itemobjects = jsonObject.optJSONArray("wxxmList");
                    // length() <= 0 catches an empty array, which is reported as null rather than
                    // as an empty ArrayList.
                    if (itemobjects == null || itemobjects.length() <= 0) {
                        wyItems = null;
                    } else {
                        int i = 0;
                        int length = itemobjects.length();
                        wyItems = new ArrayList<WYItemAdapter.WYItem>();
                        while (i < length) {
                            // optJSONObject returns null for an element that is not an object. The
                            // optString call below then throws NullPointerException, and the catch
                            // turns the whole list into null.
                            JSONObject itemobject = itemobjects.optJSONObject(i);
                            // Only each item's "name" is kept. A missing name becomes the empty
                            // string through optString.
                            WYItemAdapter.WYItem wyItem = new WYItemAdapter.WYItem(itemobject
                                    .optString("name"));
                            wyItems.add(wyItem);
                            ++i;
                        }
                    }
                } else {
                    wyItems = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wyItems = null;
        }
        return wyItems;
    }

    /**
     * 获取物业报修项目历史
     *
     * @param hid   报修房间id
     * @param page  页码
     * @param count 每页数据条数
     * @return 物业报修项目历史
     */
    public static List<WYHistory> getBXHistory(long hid, int type, int page,
            int count) {
        // Uses the same null rules as getBXItem: a null reply, a false "result", a missing or
        // empty "taskList", or an exception all give null.
        List<WYHistory> wyHistories = null;
        String buffer = "";
        try {
            // Type 5 selects the finished-list endpoint, whose URL has no status parameter. Any
            // other type is sent as the status filter of the running-list endpoint, and only that
            // branch logs its URL.
            if (type == 5) {
                // The arguments hid, count, page match houseId, pageSize, pageIndex, so hid 7,
                // page 3, count 20 gives "houseId=7&pageSize=20&pageIndex=3".
                buffer = IpUtil.doGet(
                        String.format(BXHistory_YWC, hid, count, page), 3);
            } else {
                // The arguments follow the template order houseId, status, pageSize, pageIndex, so
                // count comes before page. For example, hid 7, type 2, page 1, count 10 gives
                // "houseId=7&status=2&pageSize=10&pageIndex=1".
                buffer = IpUtil.doGet(
                        String.format(BXHistory, hid, type, count, page), 3);
                Utils.logger("getBXHistory url",
                        String.format(BXHistory, hid, type, count, page));
            }
            if (buffer == null) {
                wyHistories = null;
            } else {
                Utils.logger("BXHistory", buffer);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                if (jsonObject.optBoolean("result")) {
                    JSONArray itemobjects = jsonObject.optJSONArray("taskList");
                    if (itemobjects == null || itemobjects.length() <= 0) {
                        wyHistories = null;
                    } else {
                        int i = 0;
                        int length = itemobjects.length();
                        wyHistories = new ArrayList<WYHistory>();
                        while (i < length) {
                            JSONObject itemobject = itemobjects.optJSONObject(i);
                            // The second constructor argument is the caller's type, not the
                            // element's own, while the element's "type" string is passed last. A
                            // type 5 request therefore tags every entry with 5. Missing string
                            // fields become "" through optString.
                            WYHistory wyItem = new WYHistory(itemobject
                                    .optString("addTime"), type, itemobject
                                    .optString("position"), itemobject
                                    .optString("target"), itemobject
                                    .optString("candidateName"), itemobject
                                    .optString("candidatePost"), itemobject
                                    .optString("candidatePhone"), itemobject
                                    .optString("candidateAvatar"), itemobject
                                    .optString("candidateUser"), itemobject
                                    .optString("processInstanceId"), itemobject
                                    .optString("taskId"), itemobject
                                    .optString("id"), itemobject
                                    .optString("type"));
                            wyHistories.add(wyItem);
                            ++i;
                        }
                    }
                } else {
                    wyHistories = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wyHistories = null;
        }
        return wyHistories;
    }

    /**
     * 房间报修详细历史
     */
    public static WYBXDetail getDetail(String id, String typeid, String proid,
            String type) {
        // Returns null for a null reply, a false "result" or any exception. Otherwise it returns a
        // WYBXDetail filled from the top level of the reply.
        WYBXDetail wyDetail = null;
        String buffer = "";
        try {
            // The four strings fill entityId, taskId, processInstanceId and type, in that order.
            // String.format inserts them exactly as given, with no URL encoding.
            buffer = IpUtil.doGet(
                    String.format(BX_DETAIL, id, typeid, proid, type), 3);
            Utils.logger("BX_DETAIL url",
                    String.format(BX_DETAIL, id, typeid, proid, type));
            if (buffer == null) {
                wyDetail = null;
            } else {
                Utils.logger("BX_DETAIL", buffer);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                if (jsonObject.optBoolean("result")) {
                    wyDetail = new WYBXDetail();
                    wyDetail.position = jsonObject.optString("position");
                    wyDetail.message = jsonObject.optString("message");
                    wyDetail.appointmentTimeBegin = jsonObject
                            .optString("appointmentTimeBegin");
                    wyDetail.appointmentTimeEnd = jsonObject
                            .optString("appointmentTimeEnd");
                    wyDetail.status = jsonObject.optString("status");
                    wyDetail.target = jsonObject.optString("target");
                    wyDetail.addTime = jsonObject.optString("addTime");

                    // The image list is kept as the raw JSONArray, and an absent or empty array is
                    // stored as null. Readers of imageList must therefore check for null, not for
                    // zero length.
                    JSONArray imagearray = jsonObject.optJSONArray("imageList");
                    if (imagearray != null && imagearray.length() > 0) {
                        wyDetail.imageList = imagearray;
                    } else {
                        wyDetail.imageList = null;
                    }

                    JSONArray tracearray = jsonObject.optJSONArray("traceList");
                    if (tracearray != null && tracearray.length() > 0) {
                        int i = 0;
                        int length = tracearray.length();
                        // The detail's traceList is cleared before filling, so it holds only this
                        // reply's entries. If WYBXDetail left the list null, clear would throw and
                        // the catch would make the whole result null.
                        wyDetail.traceList.clear();
                        while (i < length) {
                            JSONObject itemobject = tracearray.optJSONObject(i);
                            // Each trace gets seven string fields in the constructor's order:
                            // message, candidatePost, time, status, candidateName, candidatePhone,
                            // candidateAvatar.
                            Trace wyItem = new Trace(itemobject
                                    .optString("message"), itemobject
                                    .optString("candidatePost"), itemobject
                                    .optString("time"), itemobject
                                    .optString("status"), itemobject
                                    .optString("candidateName"), itemobject
                                    .optString("candidatePhone"), itemobject
                                    .optString("candidateAvatar"));
                            wyDetail.traceList.add(wyItem);
                            i++;
                        }
                    } else {
                        // With no traces the list is still cleared. An empty list, not null, means
                        // there are no trace entries, unlike imageList.
                        wyDetail.traceList.clear();
                    }

                    JSONArray consumablearray = jsonObject
                            .optJSONArray("consumableList");
                    if (consumablearray != null && consumablearray.length() > 0) {
                        int i = 0;
                        int length = consumablearray.length();
                        wyDetail.consumableList.clear();
                        while (i < length) {
                            JSONObject itemobject = consumablearray
                                    .optJSONObject(i);
                            // price and count are read as strings, while totalPrice uses
                            // optDouble, which gives NaN when the key is missing or not numeric.
                            // The values are not checked against each other, so totalPrice is
                            // whatever the server sent.
                            WYBXDetail.Consumable wyItem = new WYBXDetail.Consumable(itemobject
                                    .optString("specification"), itemobject
                                    .optString("price"), itemobject
                                    .optString("count"), itemobject
                                    .optDouble("totalPrice"), itemobject
                                    .optString("name"));
                            wyDetail.consumableList.add(wyItem);
                            i++;
                        }
                    } else {
                        wyDetail.consumableList.clear();
                    }
                } else {
                    wyDetail = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wyDetail = null;
        }
        return wyDetail;
    }

    /**
     * 物业投诉提交
     *
     * @param hid     报修房间id
     * @param content 投诉内容
     * @return 成功与否
     */
    public static boolean WYTS(long hid, String content, ArrayList<String> medias, String name, String phone) {
        // Follows the same steps as WYBX but uses the "complainEventTemp." prefix, sends no
        // appointment times and does not log each media path.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("complainEventTemp.userHouseId", hid + ""));
        params.add(new BasicNameValuePair("complainEventTemp.target", content));
        params.add(new BasicNameValuePair("complainEventTemp.username", name));
        params.add(new BasicNameValuePair("complainEventTemp.cellphone", phone));
        // As in WYBX, each path repeats the "imagePath" key, and a null medias list throws before
        // the try block is reached.
        for (String media : medias) {
            params.add(new BasicNameValuePair("imagePath", media));
        }
        boolean flag = false;
        try {
            String buffer = IpUtil.doPost(TSCommit, 3, params);
            if (buffer == null) {
                flag = false;
            } else {
                Utils.logger("WYTS", buffer);
                JSONObject result = new JSONObject(buffer.toString());
                // flag becomes true only on a true "result". Every other outcome, including a
                // swallowed exception, leaves it false.
                if (result.optBoolean("result")) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取物业投诉项目列表
     *
     * @param hid 报修房间id
     * @return 物业投诉项目列表
     */
    public static List<WYItemAdapter.WYItem> getTSItem(long hid) {
        // Follows the same steps as getBXItem against the complaint endpoint, reading "tsxmList"
        // instead of "wxxmList". A missing or empty list is returned as null.
        List<WYItemAdapter.WYItem> wyItems = null;
        try {
            String buffer = IpUtil.doGet(String.format(TSItem, hid), 3);
            Utils.logger("getTSItem url", String.format(TSItem, hid));
            if (buffer == null) {
                wyItems = null;
            } else {
                Utils.logger("TSItem", buffer);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                boolean result = jsonObject.optBoolean("result");
                if (result) {
                    JSONArray itemobjects = jsonObject.optJSONArray("tsxmList");
                    if (itemobjects == null || itemobjects.length() <= 0) {
                        wyItems = null;
                    } else {
                        int i = 0;
                        int length = itemobjects.length();
                        wyItems = new ArrayList<WYItemAdapter.WYItem>();
                        while (i < length) {
                            JSONObject itemobject = itemobjects.optJSONObject(i);
                            WYItemAdapter.WYItem wyItem = new WYItemAdapter.WYItem(itemobject
                                    .optString("name"));
                            wyItems.add(wyItem);
                            ++i;
                        }
                    }
                } else {
                    wyItems = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wyItems = null;
        }
        return wyItems;
    }

    /**
     * 获取物业投诉历史
     *
     * @param hid   报修房间id
     * @param page  页码
     * @param count 每页数据条数
     * @return 物业投诉历史
     */
    public static List<WYTSHistory> getTSHistory(long hid, int type, int page,
            int count) {
        // Returns null for a null reply, a false "result", a missing or empty "taskList", or an
        // exception.
        List<WYTSHistory> wyHistories = null;
        try {
            String buffer = "";
            // As in getBXHistory, type 5 picks the finished-list URL, which has no status
            // parameter, and any other value becomes the status filter. The format arguments put
            // count before page to match pageSize before pageIndex.
            if (type == 5) {
                buffer = IpUtil.doGet(
                        String.format(TSHistory_YWC, hid, count, page), 3);
            } else {
                buffer = IpUtil.doGet(
                        String.format(TSHistory, hid, type, count, page), 3);
                Utils.logger("getTSHistory url",
                        String.format(TSHistory, hid, type, count, page));
            }
            if (buffer == null) {
                wyHistories = null;
            } else {
                if (buffer == null) {
                    wyHistories = null;
                } else {
                    Utils.logger("TSHistory", buffer);
                    JSONObject jsonObject = new JSONObject(buffer.toString());
                    if (jsonObject.optBoolean("result")) {
                        JSONArray itemobjects = jsonObject
                                .optJSONArray("taskList");
                        if (itemobjects == null || itemobjects.length() <= 0) {
                            wyHistories = null;
                        } else {
                            int i = 0;
                            int length = itemobjects.length();
                            wyHistories = new ArrayList<WYTSHistory>();
                            while (i < length) {
                                JSONObject itemobject = itemobjects
                                        .optJSONObject(i);
                                // Each WYTSHistory stores the request's type next to the element's
                                // own "type" string, in the same argument order as WYHistory in
                                // getBXHistory.
                                WYTSHistory wyItem = new WYTSHistory(
                                        itemobject.optString("addTime"), type,
                                        itemobject.optString("position"),
                                        itemobject.optString("target"),
                                        itemobject.optString("candidateName"),
                                        itemobject.optString("candidatePost"),
                                        itemobject.optString("candidatePhone"),
                                        itemobject.optString("candidateAvatar"),
                                        itemobject.optString("candidateUser"),
                                        itemobject
                                                .optString("processInstanceId"),
                                        itemobject.optString("taskId"),
                                        itemobject.optString("id"), itemobject
                                                .optString("type"));
                                wyHistories.add(wyItem);
                                ++i;
                            }
                        }
                    } else {
                        wyHistories = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wyHistories = null;
        }
        return wyHistories;
    }

    /**
     * 查找物业投诉历史详情
     *
     * @param historyId 历史id
     * @param taskId    任务id
     * @return 物业投诉历史详情
     */
    public static WYTSDetail getTSDetail(String historyId, String taskId,
            String procInstId, String type) {
        // Builds a WYTSDetail the same way getDetail builds its result, but reads no appointment
        // times and no consumable list.
        WYTSDetail wyDetail = null;
        try {
            // historyId, taskId, procInstId and type fill entityId, taskId, processInstanceId and
            // type, in that order.
            String buffer = IpUtil.doGet(
                    String.format(TS_DETAIL, historyId, taskId, procInstId,
                            type), 3);
            Utils.logger("BX_DETAIL url",
                    String.format(TS_DETAIL, historyId, taskId, procInstId,
                            type));
            if (buffer == null) {
                wyDetail = null;
            } else {
                Utils.logger("TS_DETAIL", buffer);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                boolean result = jsonObject.optBoolean("result");
                if (result) {
                    wyDetail = new WYTSDetail();
                    wyDetail.position = jsonObject.optString("position");
                    wyDetail.message = jsonObject.optString("message");
                    wyDetail.status = jsonObject.optString("status");
                    wyDetail.target = jsonObject.optString("target");
                    wyDetail.addTime = jsonObject.optString("addTime");

                    // Absent or empty images are stored as null. The traces below are cleared and
                    // refilled, so an empty traceList means there are none.
                    JSONArray imagearray = jsonObject.optJSONArray("imageList");
                    if (imagearray != null && imagearray.length() > 0) {
                        wyDetail.imageList = imagearray;
                    } else {
                        wyDetail.imageList = null;
                    }

                    JSONArray tracearray = jsonObject.optJSONArray("traceList");
                    if (tracearray != null && tracearray.length() > 0) {
                        int i = 0;
                        int length = tracearray.length();
                        wyDetail.traceList.clear();
                        while (i < length) {
                            JSONObject itemobject = tracearray.optJSONObject(i);
                            Trace wyItem = new Trace(itemobject
                                    .optString("message"), itemobject
                                    .optString("candidatePost"), itemobject
                                    .optString("time"), itemobject
                                    .optString("status"), itemobject
                                    .optString("candidateName"), itemobject
                                    .optString("candidatePhone"), itemobject
                                    .optString("candidateAvatar"));
                            wyDetail.traceList.add(wyItem);
                            i++;
                        }
                    } else {
                        wyDetail.traceList.clear();
                    }
                } else {
                    wyDetail = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including optString throwing on an element that is not an object,
            // throws away the partly built detail and returns null.
            wyDetail = null;
        }
        return wyDetail;
    }

}

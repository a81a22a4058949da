/*
 * Mutable history record with the same thirteen public fields, the same five int constants valued
 * one to five, and the same constructor as WYHistory. The two classes share no supertype, so one
 * cannot be passed where the other is expected.
 */
package cn.callatro.jmk.data;

public class WYTSHistory {
    public final static int DQY = 1;
    public final static int DPG = 2;
    public final static int DWX = 3;
    public final static int DHF = 4;
    public final static int YWC = 5;
    public String time;
    public int state;
    public String address;
    public String content;
    public String name;
    public String zhiwu;
    public String tel;
    public String avatar;
    public String candidateUser;
    public String processInstanceId;
    public String taskId;
    public String id;
    public String type;

    /**
     * Each argument is stored as given, in parameter order; state is not checked against the five
     * constants, and null strings are accepted.
     */
    public WYTSHistory(String time, int state, String address, String content,
            String name, String zhiwu, String tel, String avatar,
            String candidateUser, String processInstanceId, String taskId,
            String id, String type) {
        super();
        this.time = time;
        this.state = state;
        this.address = address;
        this.content = content;
        this.name = name;
        this.zhiwu = zhiwu;
        this.tel = tel;
        this.avatar = avatar;
        this.candidateUser = candidateUser;
        this.processInstanceId = processInstanceId;
        this.taskId = taskId;
        this.id = id;
        this.type = type;
    }

}

/*
 * Mutable record whose constructor sets time, state and the text fields other than avatar. Avatar
 * stays null until it is assigned directly.
 */
package cn.callatro.jmk.data;

public class WYWX {

    public final static int DQY = 1;
    public final static int DPG = 2;
    public final static int DWX = 3;

    public long time;
    public int state;

    public String content;
    public String name;
    public String zhiwu;
    public String tel;
    public String avatar;

    /**
     * Arguments are stored as given; state is not checked against DQY, DPG or DWX.
     */
    public WYWX(long time, int state, String content, String name,
            String zhiwu, String tel) {
        super();
        this.time = time;
        this.content = content;
        this.state = state;
        this.name = name;
        this.zhiwu = zhiwu;
        this.tel = tel;
    }

}

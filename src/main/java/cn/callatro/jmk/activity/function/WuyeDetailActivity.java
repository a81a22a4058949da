/*
 * Detail screen for a repair order. Two lists are filled with fixed demo data: a bill of materials
 * and a timeline of order steps. Two full-screen popups can overlay the screen. title_more opens
 * the operations popup; its urge button shows a toast and closes it, while its resolved button
 * sets the confirmation text and opens the confirmation popup on top. Either ok or cancel in the
 * confirmation popup closes both, and because the popups and their views are created in
 * initWeight, setListener and onClick depend on it having run first.
 */
package cn.callatro.jmk.activity.function;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.GongDanXiangQingAdapter;
import cn.callatro.jmk.adapter.WeiXiuQingDanadapter;
import cn.callatro.jmk.data.GongDan;
import cn.callatro.jmk.data.WXQD_item;

import java.util.ArrayList;
import java.util.List;

public class WuyeDetailActivity extends BaseActivity implements OnClickListener {

    private ListView list,list1;
    private PopupWindow popupWindow;
    private View popView,pop1;

    @Override
    protected void init() {

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_wuye_detail);
        ((TextView)findViewById(R.id.title_name)).setText("详情");

        // popView holds the confirmation dialog; its text view is rewritten each time the resolved
        // button is used.
        popView = LayoutInflater  
                .from(this).inflate(  
                        R.layout.popwindow,  
                        null);
        // Both popups fill the screen and pass true as the last argument, which makes them
        // focusable.
        popupWindow=new PopupWindow(popView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT,true);
        // Alpha 0 makes this background drawable fully transparent; the same instance serves both
        // popups.
        ColorDrawable dw = new ColorDrawable(0x00000000);  
        popupWindow.setBackgroundDrawable(dw);

        pop1 = LayoutInflater  
                .from(this).inflate(  
                        R.layout.popwindow_wuye_operate,  
                        null);
        popwindow1=new PopupWindow(pop1, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT,true);
        popwindow1.setBackgroundDrawable(dw);

        list = (ListView) findViewById(R.id.list);
        list1 = (ListView) findViewById(R.id.list1);
    }

    @Override
    protected void setListener() {
        pop1.findViewById(R.id.cuicu).setOnClickListener(this);
        pop1.findViewById(R.id.yijiejue).setOnClickListener(this);

        popView.findViewById(R.id.ok).setOnClickListener(this);
        popView.findViewById(R.id.cancel).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_more).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<WXQD_item>items=new ArrayList<WXQD_item>();

        WXQD_item item=new WXQD_item();
        // total is set by hand and equals count times the unit price written in danjia: 1 × 10 =
        // 10, 2 × 5 = 10, 1 × 5 = 5.
        item.haocai="6分管";
        item.danjia="10元/米";
        item.count=1;
        item.total=10;
        items.add(item);
        WXQD_item item1=new WXQD_item();
        item1.haocai="弯头";
        item1.danjia="5元/个";
        item1.count=2;
        item1.total=10;
        items.add(item1);

        WXQD_item item2=new WXQD_item();
        item2.haocai="龙头";
        item2.danjia="5元/个";
        item2.count=1;
        item2.total=5;
        items.add(item2);
        WeiXiuQingDanadapter adapter=new WeiXiuQingDanadapter(this, items);

        list.setAdapter(adapter);

        List<GongDan> items1=new ArrayList<GongDan>();

        GongDan g1=new GongDan();
        g1.xq="维修完成";
        // Times are offsets in milliseconds back from now, added newest first: g1 is about 1.9
        // minutes ago and g4 about 7 minutes ago.
        g1.time=System.currentTimeMillis()-112345;
        items1.add(g1);
        GongDan g2=new GongDan();
        g2.xq="准备就绪，将去业主家上门服务";
        g2.time=System.currentTimeMillis()-223451;
        items1.add(g2);
        GongDan g3=new GongDan();
        g3.xq="正在制定维修方案，请业主保持联络状态";
        g3.time=System.currentTimeMillis()-323451; 
        items1.add(g3);
        GongDan g4=new GongDan();
        g4.xq="接到工单：马桶漏水了，快来修，来自小明";
        g4.time=System.currentTimeMillis()-423451;
        items1.add(g4);
        GongDanXiangQingAdapter adapter2=new GongDanXiangQingAdapter(this, items1);

        list1.setAdapter(adapter2);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirming or cancelling closes both popups and returns to the detail screen.
            case R.id.ok:
                enable(true);
                enablepop1(true);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.title_more:
                // Passing false opens the operations popup.
                enablepop1(false);
                break;
            case R.id.cancel:
                enable(true);
                enablepop1(true);
                break;
            case R.id.cancel1:
                enablepop1(true);
                break;
            case R.id.cuicu:
                showToast("催促成功");
                enablepop1(true);
                break;
            case R.id.yijiejue:
                ((TextView)popView.findViewById(R.id.text)).setText("确认已经解决？");
                enable(false);
                break;

            default:
                break;
        }
    }

    /**
     * true dismisses the confirmation popup; false shows it centred over R.id.container with no
     * offset.
     */
    private void enable(boolean flag) {
        if (flag) {

            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same show/dismiss pattern, for the operations popup.
     */
    private  void enablepop1(boolean flag) {
        if (flag) {

            popwindow1.dismiss();
        } else {
            popwindow1.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Created in initWeight together with popupWindow, even though it is declared last.
     */
    private PopupWindow popwindow1;
}

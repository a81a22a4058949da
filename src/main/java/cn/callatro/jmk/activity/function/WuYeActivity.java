/*
 * Property screen with two tabs. The first shows a list whose rows open WuyeDetailActivity, and
 * the second shows the llll container with a consumables price list. onCreate fills that price
 * list with fixed demo entries after super.onCreate, so list1 must already have been found by
 * initWeight by then. Tab clicks only swap visibility and the selected state of each label and
 * underline.
 */
package cn.callatro.jmk.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WY_JMB_adapter;
import cn.callatro.jmk.data.ListItem;
import cn.callatro.jmk.data.WuYeJMBItem;

import java.util.ArrayList;
import java.util.List;

public class WuYeActivity extends BaseActivity implements OnClickListener {

    private TextView name1, name;
    private View line, line1;
    ListView list;
    private RelativeLayout tab;
    private RelativeLayout tab1;
    private TextView newtext1, newtext;
    ListView list1;
    /**
     * Container shown for the second tab; list is hidden while it is visible, and the reverse.
     */
    private LinearLayout llll;

    @Override
    protected void init() {

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_wuye);
        ((TextView) findViewById(R.id.title_name)).setText("物业");
        name = (TextView) findViewById(R.id.bxjl);
        name1 = (TextView) findViewById(R.id.jmb);
        newtext = (TextView) findViewById(R.id.new_text);
        newtext1 = (TextView) findViewById(R.id.new_text1);
        line = findViewById(R.id.line);
        line1 = findViewById(R.id.line1);
        tab = (RelativeLayout) findViewById(R.id.tab);
        tab1 = (RelativeLayout) findViewById(R.id.tab1);
        tab.setOnClickListener(this);
        tab1.setOnClickListener(this);
        // The first tab's label and underline start selected.
        name.setSelected(true);
        line.setSelected(true);
        name1.setSelected(false);
        line1.setSelected(false);

        list = (ListView) findViewById(R.id.list);
        list1 = (ListView) findViewById(R.id.list1);
        // Every row opens the detail screen with no extras, so which position is clicked does not
        // change what is shown.
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                startActivity(new Intent(WuYeActivity.this,WuyeDetailActivity.class));
            }
        });
        llll= (LinearLayout) findViewById(R.id.llll);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(this);
        // The edit button is hidden here and gets no click listener from this class.
        findViewById(R.id.edit).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ListItem>items=new ArrayList<ListItem>();
        ListItem item=new ListItem();
        item.cy_number=20;
        item.cy_total=200;
        item.pl_number=200;
        item.zan_number=150;
        item.type=1;
        item.time=1180338975733l;
        item.title="已完成";
        item.pic=new int[]{};
        item.content="马桶漏水了，快来修";
        item.iszan=2;
        items.add(item);
        items.add(item);
        items.add(item);
        items.add(item);
        items.add(item);
        items.add(item);
        // 耗材价目
        List<WuYeJMBItem> itemsjmb=new ArrayList<WuYeJMBItem>();
        // Each of the three passes adds the same three entries, so list1 shows 3 × 3 = 9 rows with
        // the same three items repeated in order.
        for (int i = 0; i < 3; i++) {

            WuYeJMBItem itemjmb=new WuYeJMBItem();
            itemjmb.name="6分管";
            itemjmb.unit="米";
            itemjmb.price=5;
            itemsjmb.add(itemjmb);

            WuYeJMBItem itemjmb1=new WuYeJMBItem();
            itemjmb1.name="弯头";
            itemjmb1.unit="个";
            itemjmb1.price=6;
            itemsjmb.add(itemjmb1);


            WuYeJMBItem itemjmb2=new WuYeJMBItem();
            itemjmb2.name="钉子(100个/盒)";
            itemjmb2.unit="盒";
            itemjmb2.price=3;
            itemsjmb.add(itemjmb2);


        }
        // The adapter receives all nine entries at once; nothing here adds to the list afterwards.
        WY_JMB_adapter adapter=new WY_JMB_adapter(this, itemsjmb);
        list1.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                startActivity(new Intent(this,ActivityEditActivity.class));
                break;
            case R.id.tab:

                // Only the label and underline states change; unlike OtherActivity, tab and tab1
                // themselves are never marked selected.
                name.setSelected(true);
                line.setSelected(true);
                name1.setSelected(false);
                line1.setSelected(false);
                // The first tab shows list and hides llll; the second tab does the reverse.
                list.setVisibility(View.VISIBLE);
                llll.setVisibility(View.GONE);

                break;
            case R.id.tab1:

                name.setSelected(false);
                line.setSelected(false);
                name1.setSelected(true);
                line1.setSelected(true);
                llll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

}

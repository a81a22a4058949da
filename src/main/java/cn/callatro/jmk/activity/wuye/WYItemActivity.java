/*
 * Lets the user pick repair items for the house passed as the "Id" extra and hands the picked
 * names back to the caller. setData fetches the items on a worker thread through
 * WYBXIpUtil.getBXItem and shows them under a header row. The confirm button joins the names of
 * the checked items with commas and returns them with RESULT_OK.
 */
package cn.callatro.jmk.activity.wuye;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WYItemAdapter;
import cn.callatro.jmk.adapter.WYItemAdapter.WYItem;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import java.util.ArrayList;
import java.util.List;

public class WYItemActivity extends BaseActivity implements View.OnClickListener {
    ListView listView;
    WYItemAdapter adapter;
    List<WYItem> items = new ArrayList<WYItem>();
    /**
     * House id from the "Id" extra; it is 0 when absent and is still sent to getBXItem.
     */
    long hid = 0;

    @Override
    protected void init() {
        hid = getIntent().getLongExtra("Id", 0);
        setContentView(R.layout.activity_wy_wxitem);
    }

    @Override
    protected void initWeight() {
        findViewById(R.id.edit).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ssp_bottom)).setText("确定选择");
        ((TextView) findViewById(R.id.title_name)).setText("维修项目");
        listView = (ListView) findViewById(R.id.list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_wy_item_header, null);
        // The header is added as not selectable and sits ahead of the adapter's rows.
        listView.addHeaderView(headerView, null, false);
        adapter = new WYItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.ssp_bottom).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void setData() {
        super.setData();
        if (!Utils.isConnected()) {
            showToast(R.string.net_not_connect);
            return;
        }
        loadingStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WYItem> temp = WYBXIpUtil.getBXItem(hid);
                // A non-null result replaces items and gets a fresh adapter on the UI thread. A
                // null result empties items, so confirm then returns an empty string, and a
                // no-information toast is shown.
                if (temp != null) {
                    items = temp;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new WYItemAdapter(WYItemActivity.this, 0, items);
                            listView.setAdapter(adapter);
                            loadingStop();
                        }
                    });
                } else {
                    items.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingStop();
                            showToast("暂无信息");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ssp_bottom:
                StringBuilder builder = new StringBuilder();
                // Names of checked items are joined with a trailing comma that is then cut off.
                // Checking A and C gives "A,C", and checking none gives an empty string, which is
                // still returned under "Id" with RESULT_OK.
                for (WYItem item : items) {
                    if (item.ischeck) {
                        builder.append(item.name + ",");
                    }
                }
                String temp = builder.toString();
                if (temp.length() > 0) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("Id", temp);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}

/*
 * Lets the user pick a city from a list backed by a local database cache, then hands the choice on
 * to VillageActivity. When online, setData fetches the city list from the server on a worker
 * thread and, if it arrives, replaces the whole cached table before reading it back. When offline,
 * it reads the cache directly on the UI thread. A successful result from VillageActivity is passed
 * up to this activity's caller, which then closes.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.CityAdapter;
import cn.callatro.jmk.data.columns.CityColumns;
import cn.callatro.jmk.data.db.CityManager;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener {
    private CityAdapter adapter;
    private CityManager manager;
    private List<CityColumns> lists;
    private ListView listView;
    private ProgressDialog progress;

    @Override
    protected void init() {
        manager = CityManager.getInstance(this);
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_city_list);
        ((TextView) findViewById(R.id.title_name)).setText("城市选择");
        listView = (ListView) findViewById(R.id.list);
        // Cannot be cancelled by the user; it is shown only during the online fetch and closed in
        // that fetch's UI callback.
        progress = new ProgressDialog(this);
        progress.setMessage("获取数据中");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 0 is the one onActivityResult handles; the tapped city's Id and
                // ZCity are read from lists by list position.
                startActivityForResult(new Intent(CityActivity.this, VillageActivity.class)
                        .putExtra("CityId", lists.get(position).Id).putExtra("ZCity", lists.get(position).ZCity), 0);
            }
        });
    }

    @Override
    public void setData() {
        if (Utils.isConnected()) {
            progress.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<CityColumns> temp = SQIpUtil.getCityList();
                    // A null fetch leaves the cached rows untouched; otherwise the table is
                    // cleared and refilled, so the displayed list comes from the database in both
                    // cases.
                    if (temp != null) {
                        manager.deleteAll();
                        manager.insertList(temp);
                    }
                    lists = manager.queryAll();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lists != null && lists.size() > 0) {
                                adapter = new CityAdapter(lists);
                                listView.setAdapter(adapter);
                            } else {
                                showToast("未找到城市");
                            }
                            if (progress != null) {
                                // Dismissal is wrapped so that an exception thrown while closing
                                // the dialog is only logged.
                                try {
                                    progress.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Offline path: shows whatever the last successful fetch stored, or the not-found
            // toast if nothing was stored.
            lists = manager.queryAll();
            if (lists != null && lists.size() > 0) {
                adapter = new CityAdapter(lists);
                listView.setAdapter(adapter);
            } else {
                showToast("未找到城市");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Passes the village result's intent unchanged to this activity's caller;
                    // other result codes leave the city list open.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}

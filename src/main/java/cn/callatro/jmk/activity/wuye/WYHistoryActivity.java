/*
 * Shows a house's repair records split over five tabs, and keeps a separate record list and page
 * counter for each tab so that switching tabs never mixes results. A tab click or a pull down sets
 * the page back to 1 and calls setData, while reaching the last row asks for the next page only
 * when the current page came back full. setData fetches ten records on a worker thread through
 * WYBXIpUtil.getBXHistory with the tab's status code 1 to 5. It replaces the list on page 1 or
 * appends to it on later pages, and then set rebuilds the adapter on the UI thread and scrolls to
 * the newest page. Tapping a row opens its detail screen, and a successful new repair request
 * closes this screen.
 */
package cn.callatro.jmk.activity.wuye;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WYHistoryAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.WYHistory;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WYHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab containers, titles and underlines share the indexes 0 to 4. The selected state of res is
     * what every other method reads to decide which tab is current.
     */
    RelativeLayout[] res;
    TextView[] titles;
    View[] lines;
    /**
     * Inner list of the pull-to-refresh wrapper; its adapter is replaced after every load.
     */
    ListView listView;
    WYHistoryAdapter adapter;
    /**
     * House id from the "Id" extra. When it is 0, setData returns before any request, so the list
     * stays empty.
     */
    long hid;
    private PullToRefreshListView mPullRefreshListView;
    View empty;
    /**
     * Request code for the repair screen; only a RESULT_OK answer under this code closes this
     * activity.
     */
    private static final int CODE = 1111;
    ImageLoader loader;
    /**
     * One record list per tab, in tab order; set shows whichever list belongs to the selected tab.
     */
    List<WYHistory> dqrlists = new ArrayList<WYHistory>();
    List<WYHistory> dpglists = new ArrayList<WYHistory>();
    List<WYHistory> dwxlists = new ArrayList<WYHistory>();
    List<WYHistory> dhflists = new ArrayList<WYHistory>();
    List<WYHistory> ywclists = new ArrayList<WYHistory>();

    /**
     * One-based page counters, one per tab, in the same order as the lists. A page holds 10
     * records, so page n covers rows (n-1)*10 to n*10-1 of its list.
     */
    private int dqrpage = 1;
    private int dpgpage = 1;
    private int dwxpage = 1;
    private int dhfpage = 1;
    private int ywcpage = 1;
    @Override
    protected void init() {
        hid = getIntent().getLongExtra("Id", 0);
        // The loader is handed to each new adapter in set, and its cache is cleared in onDestroy.
        loader = new ImageLoader(this);
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_wy_history);
        empty = findViewById(R.id.empty);
        res = new RelativeLayout[]{
                (RelativeLayout) findViewById(R.id.re1),
                (RelativeLayout) findViewById(R.id.re2),
                (RelativeLayout) findViewById(R.id.re3),
                (RelativeLayout) findViewById(R.id.re4),
                (RelativeLayout) findViewById(R.id.re5)};
        titles = new TextView[]{
                (TextView) findViewById(R.id.t1),
                (TextView) findViewById(R.id.t2),
                (TextView) findViewById(R.id.t3),
                (TextView) findViewById(R.id.t4),
                (TextView) findViewById(R.id.t5),};
        lines = new View[]{
                findViewById(R.id.buttom1),
                findViewById(R.id.buttom2),
                findViewById(R.id.buttom3),
                findViewById(R.id.buttom4),
                findViewById(R.id.buttom5)};
        // Tab 0 starts selected, so the first load and the placeholder adapter use dqrlists.
        res[0].setSelected(true);
        titles[0].setSelected(true);
        lines[0].setSelected(true);

        ((TextView) findViewById(R.id.title_name)).setText("报修记录");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setEmptyView(empty);
        // The mode is BOTH while the end loading layout's labels are set, because the library
        // builds that proxy only from the layouts the current mode shows. It is then DISABLED, so
        // no pull works until set enables PULL_FROM_START after the first result.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");// 刚上拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");// 刷新时
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Placeholder adapter over the still-empty first list; set replaces it once data arrives.
        adapter = new WYHistoryAdapter(this, 0, dqrlists);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setListener() {
        // All five tab containers share onClick, which tells them apart by view id.
        for (RelativeLayout re : res) {
            re.setOnClickListener(this);
        }
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts only the selected tab at page 1, so setData replaces that
                // tab's list instead of appending to it.
                if (res[0].isSelected()) {
                    dqrpage = 1;
                } else if (res[1].isSelected()) {
                    dpgpage = 1;
                } else if (res[2].isSelected()) {
                    dwxpage = 1;
                } else if (res[3].isSelected()) {
                    dhfpage = 1;
                } else if (res[4].isSelected()) {
                    ywcpage = 1;
                }
                setData();
            }

            // Pull up does nothing; further pages load through the last-item listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A next page is asked for only when the tab's list holds at least page*10
                // records, which means the last page came back full. At page 2, 20 records move
                // the counter to 3, while 15 records stop here and nothing loads.
                if (res[0].isSelected()) {
                    if (dqrlists.size() >= dqrpage * 10) {
                        ++dqrpage;
                    } else {
                        return;
                    }
                } else if (res[1].isSelected()) {
                    if (dpglists.size() >= dpgpage * 10) {
                        ++dpgpage;
                    } else {
                        return;
                    }
                } else if (res[2].isSelected()) {
                    if (dwxlists.size() >= dwxpage * 10) {
                        ++dwxpage;
                    } else {
                        return;
                    }
                } else if (res[3].isSelected()) {
                    if (dhflists.size() >= dhfpage * 10) {
                        ++dhfpage;
                    } else {
                        return;
                    }
                } else if (res[4].isSelected()) {
                    if (ywclists.size() >= ywcpage * 10) {
                        ++ywcpage;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // Reached only after a counter was raised, so setData appends the fetched page.
                setData();
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.baoxiu).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list's positions run one ahead of the adapter's items, so 1 is subtracted
                // before the lookup.
                WYHistory item = adapter.getItem(position - 1);
                // The detail screen gets the record's id, process instance id, task id and type
                // under ID1 to ID4.
                startActivity(new Intent(WYHistoryActivity.this, WYDetailActivity.class)
                        .putExtra("ID1", item.id)
                        .putExtra("ID2", item.processInstanceId)
                        .putExtra("ID3", item.taskId)
                        .putExtra("ID4", item.type)
                );
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.re1:
            case R.id.re2:
            case R.id.re3:
            case R.id.re4:
            case R.id.re5:
                // Selects the clicked tab's layout, title and underline and clears the other tabs.
                // The page counters are reset so the reload starts again from page 1.
                for (int i = 0; i < res.length; i++) {
                    // The clicked view is matched against each container's id, so the five layout
                    // ids must differ.
                    if (view.getId() == res[i].getId()) {
                        lines[i].setSelected(true);
                        titles[i].setSelected(true);
                        res[i].setSelected(true);
                    } else {
                        lines[i].setSelected(false);
                        titles[i].setSelected(false);
                        res[i].setSelected(false);
                    }
                }
                dqrpage = dpgpage = dwxpage = dhfpage = ywcpage = 1;
                setData();
                break;
            case R.id.baoxiu:
                // The repair screen receives the house from MyApplication.house rather than hid,
                // and it is started for a result under CODE.
                startActivityForResult(new Intent(this, WYRepairActivity.class)
                        .putExtra("Id", MyApplication.house), CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE:
                // A successful repair request closes this list rather than refreshing it.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void setData() {
        super.setData();
        if (hid == 0) {
            return;
        }
        // Offline, the page counter raised by onLastItemVisible is taken back so that the next
        // attempt asks for the same page: a move from page 2 to 3 returns to 2. A counter at 1 is
        // never lowered, any refresh is ended, and no request is made.
        if (!Utils.isConnected()) {
            if (res[0].isSelected() && dqrpage > 1) {
                dqrpage--;
            } else if (res[1].isSelected() && dpgpage > 1) {
                dpgpage--;
            } else if (res[2].isSelected() && dwxpage > 1) {
                dwxpage--;
            } else if (res[3].isSelected() && dhfpage > 1) {
                dhfpage--;
            } else if (res[4].isSelected() && ywcpage > 1) {
                ywcpage--;
            }
            mPullRefreshListView.onRefreshComplete();
            showToast(R.string.net_not_connect);
            return;
        }
        // Loading is shown here and stopped in set, which runs after every branch of the worker,
        // failures included.
        loadingStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The tab index plus one is the status code sent to getBXHistory, with a page size
                // of 10.
                if (res[0].isSelected()) {
                    List<WYHistory> temp = WYBXIpUtil.getBXHistory(hid, 1, dqrpage, 10);
                    // On page 1 the result replaces the list outright. A null result becomes an
                    // empty list with a no_data toast, so set still shows an empty tab.
                    if (dqrpage == 1) {
                        if (temp == null) {
                            dqrlists = new ArrayList<WYHistory>();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dqrlists = temp;
                        }
                    } else {
                        // Later pages append. A null result leaves the list unchanged, shows nodata
                        // and takes the counter back, so the same page is asked for again.
                        if (temp == null || dqrlists == null) {
                            dqrpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // The old list is copied before appending, so the list held by the
                            // current adapter is not changed from this thread. set then wraps the
                            // new copy in a new adapter.
                            dqrlists = new ArrayList<WYHistory>(dqrlists);
                            dqrlists.addAll(temp);
                        }
                    }
                } else if (res[1].isSelected()) {
                    // Same flow as the first tab, with status code 2 and the dpg list and counter.
                    List<WYHistory> temp = WYBXIpUtil.getBXHistory(hid, 2, dpgpage, 10);
                    if (dpgpage == 1) {
                        if (temp == null) {
                            dpglists = new ArrayList<WYHistory>();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dpglists = temp;
                        }
                    } else {
                        if (temp == null || dpglists == null) {
                            dpgpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dpglists = new ArrayList<WYHistory>(dpglists);
                            dpglists.addAll(temp);
                        }
                    }
                } else if (res[2].isSelected()) {
                    // Same flow, with status code 3 and the dwx list and counter.
                    List<WYHistory> temp = WYBXIpUtil.getBXHistory(hid, 3, dwxpage, 10);
                    if (dwxpage == 1) {
                        if (temp == null) {
                            dwxlists = new ArrayList<WYHistory>();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dwxlists = temp;
                        }
                    } else {
                        if (temp == null || dwxlists == null) {
                            dwxpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dwxlists = new ArrayList<WYHistory>(dwxlists);
                            dwxlists.addAll(temp);
                        }
                    }
                } else if (res[3].isSelected()) {
                    // Same flow, with status code 4 and the dhf list and counter.
                    List<WYHistory> temp = WYBXIpUtil.getBXHistory(hid, 4, dhfpage, 10);
                    if (dhfpage == 1) {
                        if (temp == null) {
                            dhflists = new ArrayList<WYHistory>();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dhflists = temp;
                        }
                    } else {
                        if (temp == null || dhflists == null) {
                            dhfpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dhflists = new ArrayList<WYHistory>(dhflists);
                            dhflists.addAll(temp);
                        }
                    }
                } else if (res[4].isSelected()) {
                    // Same flow, with status code 5 and the ywc list and counter.
                    List<WYHistory> temp = WYBXIpUtil.getBXHistory(hid, 5, ywcpage, 10);
                    if (ywcpage == 1) {
                        if (temp == null) {
                            ywclists = new ArrayList<WYHistory>();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            ywclists = temp;
                        }
                    } else {
                        if (temp == null || ywclists == null) {
                            ywcpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WYHistoryActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            ywclists = new ArrayList<WYHistory>(ywclists);
                            ywclists.addAll(temp);
                        }
                    }
                }
                set();
            }
        }).start();
    }

    /**
     * Runs on the UI thread after each fetch. It stops the loading indicator, wraps the selected
     * tab's list in a new adapter with the shared loader, enables pull down and ends any refresh
     * in progress.
     */
    private void set() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStop();
                if (res[0].isSelected() && dqrlists != null) {
                    adapter = new WYHistoryAdapter(WYHistoryActivity.this, 0, dqrlists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    // Pull from start is turned on only once a result has been shown; pulling from
                    // the end stays off.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // Scrolls to the first row of the newest page when that row exists, and
                    // otherwise to the last row. For example, page 3 with 25 records selects row
                    // 20, while page 3 with 20 records selects row 19.
                    if ((dqrpage - 1) * 10 < dqrlists.size()) {
                        try {
                            listView.setSelection((dqrpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dqrlists.size() - 1);
                    }
                } else if (res[1].isSelected() && dpglists != null) {
                    adapter = new WYHistoryAdapter(WYHistoryActivity.this, 0, dpglists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if ((dpgpage - 1) * 10 < dpglists.size()) {
                        try {
                            listView.setSelection((dpgpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dpglists.size() - 1);
                    }
                } else if (res[2].isSelected() && dwxlists != null) {
                    adapter = new WYHistoryAdapter(WYHistoryActivity.this, 0, dwxlists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if ((dwxpage - 1) * 10 < dwxlists.size()) {
                        try {
                            listView.setSelection((dwxpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dwxlists.size() - 1);
                    }
                } else if (res[3].isSelected() && dhflists != null) {
                    adapter = new WYHistoryAdapter(WYHistoryActivity.this, 0, dhflists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if ((dhfpage - 1) * 10 < dhflists.size()) {
                        try {
                            listView.setSelection((dhfpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dhflists.size() - 1);
                    }
                } else if (res[4].isSelected() && ywclists != null) {
                    adapter = new WYHistoryAdapter(WYHistoryActivity.this, 0, ywclists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if ((ywcpage - 1) * 10 < ywclists.size()) {
                        try {
                            listView.setSelection((ywcpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(ywclists.size() - 1);
                    }
                } else {
                    // When the selected tab's list is null, both the list view and its wrapper
                    // lose their adapters.
                    listView.setAdapter(null);
                    mPullRefreshListView.setAdapter(null);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Ends the refresh animation whether the list changed or not, so a pull down never
                // stays spinning.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
}

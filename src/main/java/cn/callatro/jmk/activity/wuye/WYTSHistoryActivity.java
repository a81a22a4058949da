/*
 * Shows a paged history list split across five tabs and opens a detail screen for a tapped entry.
 * Each tab has its own list and page counter. Tab clicks, pull-down and reaching the last row all
 * lead to setData(). On a worker thread it calls WYBXIpUtil.getTSHistory with the selected tab's
 * number (1 to 5), its page and a page size of 10, then replaces or extends that tab's list. set()
 * then rebuilds the adapter on the UI thread and scrolls to the newest page. Which entry of res is
 * selected is the shared state every step reads to pick the tab, list and counter.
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
import cn.callatro.jmk.adapter.WYTSAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.WYTSHistory;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WYTSHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the screen opened by the baoxiu button; onActivityResult matches on it.
     */
    private static final int CODE = 1111;
    /**
     * Five result lists, one per tab in res order (index 0 to 4). Loads assign each field a new
     * list instead of editing the one an adapter already holds.
     */
    List<WYTSHistory> dqrlists = new ArrayList<WYTSHistory>();
    List<WYTSHistory> dpglists = new ArrayList<WYTSHistory>();
    List<WYTSHistory> dwxlists = new ArrayList<WYTSHistory>();
    List<WYTSHistory> dhflists = new ArrayList<WYTSHistory>();
    List<WYTSHistory> ywclists = new ArrayList<WYTSHistory>();
    /**
     * Zero, the getLongExtra default when the intent has no "Id", makes setData() skip loading
     * entirely.
     */
    long hid;
    /**
     * Replaced by set() after every load; the item click handler reads entries through whichever
     * adapter is current.
     */
    WYTSAdapter adapter;
    /**
     * Page counters are 1-based, one per tab. Page n covers list rows (n-1)*10 to n*10-1, which is
     * what the paging checks and the scroll position in set() rely on.
     */
    private int dqrpage = 1;
    private int dpgpage = 1;
    private int dwxpage = 1;
    private int dhfpage = 1;
    private int ywcpage = 1;
    View empty;
    ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * res, titles and lines are aligned by index, so index i of each belongs to the same tab; only
     * res selection is read to decide which tab is active.
     */
    RelativeLayout[] res;
    TextView[] titles;
    View[] lines;
    /**
     * One loader is handed to every adapter set() creates and is cleared in onDestroy().
     */
    ImageLoader loader;

    @Override
    protected void init() {
        // The same extra name "Id" is what the baoxiu button sends to WYTSActivity.
        hid = getIntent().getLongExtra("Id", 0);
        loader = new ImageLoader(this);
    }

    @Override
    protected void initWeight() {

        setContentView(R.layout.activity_wy_ts_history);
        empty = findViewById(R.id.empty);
        res = new RelativeLayout[]{(RelativeLayout) findViewById(R.id.re1),
                (RelativeLayout) findViewById(R.id.re2),
                (RelativeLayout) findViewById(R.id.re3),
                (RelativeLayout) findViewById(R.id.re4),
                (RelativeLayout) findViewById(R.id.re5)};
        titles = new TextView[]{(TextView) findViewById(R.id.t1),
                (TextView) findViewById(R.id.t2),
                (TextView) findViewById(R.id.t3),
                (TextView) findViewById(R.id.t4),
                (TextView) findViewById(R.id.t5)};
        lines = new View[]{findViewById(R.id.buttom1),
                findViewById(R.id.buttom2),
                findViewById(R.id.buttom3),
                findViewById(R.id.buttom4),
                findViewById(R.id.buttom5)};

        // Tab 0 starts selected, so any load before the first tab click targets dqrlists and
        // dqrpage.
        res[0].setSelected(true);
        titles[0].setSelected(true);
        lines[0].setSelected(true);
        ((TextView) findViewById(R.id.title_name))
                .setText("投诉记录");

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        // The empty view shows whenever the current adapter has no rows, including the moment
        // before the first load finishes.
        listView.setEmptyView(empty);

        mPullRefreshListView.setMode(Mode.BOTH);
        // 刷新
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // These labels apply only to the end loading layout (includeStart false, includeEnd true).
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");
        // Pulling stays off until set() switches to PULL_FROM_START after a load, so no refresh
        // gesture is possible before data has arrived.
        mPullRefreshListView.setMode(Mode.DISABLED);

        // The first adapter wraps the still-empty dqrlists and has no image loader; set() replaces
        // it once data comes back.
        adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                dqrlists);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setListener() {
        // Every tab routes to onClick(), which tells them apart by view id.
        for (RelativeLayout i : res) {
            i.setOnClickListener(this);
        }

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down resets only the selected tab's counter to 1. setData() then
                        // replaces that tab's list instead of appending to it.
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

                    // Pull-up is left empty because paging is driven by the last-item listener
                    // below, and set() never enables PULL_FROM_END.
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // The next page is requested only if the list is still full up to the
                        // current page. Example: page 2 with 20 rows gives 20 >= 20, so page 3 is
                        // fetched; page 2 with 15 rows gives 15 < 20 and stops, since a short page
                        // means the end was reached.
                        if (res[0].isSelected()) {
                            if (dqrlists.size() >= dqrpage * 10) {
                                dqrpage++;
                            } else {
                                return;
                            }
                        } else if (res[1].isSelected()) {
                            if (dpglists.size() >= dpgpage * 10) {
                                dpgpage++;
                            } else {
                                return;
                            }
                        } else if (res[2].isSelected()) {
                            if (dwxlists.size() >= dwxpage * 10) {
                                dwxpage++;
                            } else {
                                return;
                            }
                        } else if (res[3].isSelected()) {
                            if (dhflists.size() >= dhfpage * 10) {
                                dhfpage++;
                            } else {
                                return;
                            }
                        } else if (res[4].isSelected()) {
                            if (ywclists.size() >= ywcpage * 10) {
                                ywcpage++;
                            } else {
                                return;
                            }
                        } else {
                            // If no tab is selected, nothing is fetched.
                            return;
                        }
                        setData();
                    }
                });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.baoxiu).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter index is taken as one less than the list position, so the data row
                // at position 1 maps to item 0.
                WYTSHistory wytsHistory = adapter.getItem(position - 1);
                // The detail screen receives the record's id, processInstanceId, taskId and type
                // under the keys ID1 to ID4.
                startActivity(new Intent(WYTSHistoryActivity.this,
                        WYTSDetailActivity.class).putExtra("ID1", wytsHistory.id)
                        .putExtra("ID2", wytsHistory.processInstanceId).putExtra("ID3", wytsHistory.taskId).putExtra("ID4", wytsHistory.type));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.re1:
            case R.id.re2:
            case R.id.re3:
            case R.id.re4:
            case R.id.re5:
                // Exactly one tab's layout, title and underline are selected at a time, keeping
                // the three arrays in step by index. The page counters are reset here so the
                // reload starts again from page 1.
                for (int i = 0; i < res.length; i++) {
                    if (v.getId() == res[i].getId()) {
                        lines[i].setSelected(true);
                        titles[i].setSelected(true);
                        res[i].setSelected(true);
                    } else {
                        lines[i].setSelected(false);
                        titles[i].setSelected(false);
                        res[i].setSelected(false);
                    }
                }
                // Every counter is reset, not just the clicked tab's, so returning to any tab
                // later also starts from page 1.
                dqrpage = dpgpage = dwxpage = dhfpage = ywcpage = 1;
                setData();
                break;
            case R.id.baoxiu:
                // The new screen is opened for a result with MyApplication.house as its "Id"; the
                // answer is handled in onActivityResult.
                startActivityForResult(new Intent(WYTSHistoryActivity.this, WYTSActivity.class).putExtra("Id", MyApplication.house), CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE:
                // When that screen reports RESULT_OK, this list closes too instead of refreshing
                // itself.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The image cache is released before the superclass tears the activity down.
        if (loader != null) {
            loader.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void setData() {
        super.setData();
        // With hid 0 the method does nothing: no request, no toast, and any running refresh
        // indicator is not completed.
        if (hid != 0) {
            if (!Utils.isConnected()) {
                // Offline, the page increment made by onLastItemVisible is undone so the same page
                // is tried again next time. Pull-down and tab clicks have already set the page to
                // 1, and the > 1 guard leaves it there.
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
                // The refresh indicator is stopped here because set() will not run on this path.
                mPullRefreshListView.onRefreshComplete();
                showToast(R.string.net_not_connect);
            } else {
                loadingStart();
                // The network call runs off the UI thread. Each branch below only updates fields,
                // and set() moves the view work back onto the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The tab is read again on the worker thread. The numbers 1 to 5 passed to
                        // getTSHistory follow the tab order, and 10 is the page size the paging
                        // checks assume.
                        if (res[0].isSelected()) {
                            List<WYTSHistory> temp = WYBXIpUtil
                                    .getTSHistory(hid,
                                            1,
                                            dqrpage,
                                            10);
                            // Page 1 replaces the list. A null result empties it and shows
                            // no_data, so an older list is not left on screen.
                            if (dqrpage == 1) {
                                if (temp == null) {
                                    dqrlists = new ArrayList<WYTSHistory>();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    WYTSHistoryActivity.this,
                                                    R.string.no_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                } else {
                                    // The returned list is used directly as the tab's list.
                                    dqrlists = temp;
                                }
                            } else if (temp != null && dqrlists != null) {
                                // The existing rows are copied into a new list before appending,
                                // so the list held by the current adapter is not changed from this
                                // worker thread. set() then wraps the combined list in a fresh
                                // adapter.
                                dqrlists = new ArrayList<WYTSHistory>(dqrlists);
                                dqrlists.addAll(temp);
                            } else {
                                // A null result for a later page rolls the counter back so the
                                // last good page stays current, and the nodata toast is shown.
                                dqrpage--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                WYTSHistoryActivity.this,
                                                R.string.nodata,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (res[1].isSelected()) {
                            // Same replace-or-append rules as tab 0, applied to dpglists and
                            // dpgpage with tab number 2.
                            List<WYTSHistory> temp = WYBXIpUtil
                                    .getTSHistory(
                                            hid,
                                            2,
                                            dpgpage,
                                            10);
                            if (dpgpage == 1) {
                                if (temp == null) {
                                    dpglists = new ArrayList<WYTSHistory>();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    WYTSHistoryActivity.this,
                                                    R.string.no_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                } else {
                                    dpglists = temp;
                                }
                            } else if (temp != null && dpglists != null) {
                                dpglists = new ArrayList<WYTSHistory>(dpglists);
                                dpglists.addAll(temp);
                            } else {
                                dpgpage--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                WYTSHistoryActivity.this,
                                                R.string.nodata,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (res[2].isSelected()) {
                            // Same rules for dwxlists and dwxpage with tab number 3.
                            List<WYTSHistory> temp = WYBXIpUtil.getTSHistory(
                                    hid,
                                    3,
                                    dwxpage,
                                    10);
                            if (dwxpage == 1) {
                                if (temp == null) {
                                    dwxlists = new ArrayList<WYTSHistory>();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    WYTSHistoryActivity.this,
                                                    R.string.no_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                } else {
                                    dwxlists = temp;
                                }
                            } else if (temp != null && dwxlists != null) {
                                dwxlists = new ArrayList<WYTSHistory>(dwxlists);
                                dwxlists.addAll(temp);
                            } else {
                                dwxpage--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                WYTSHistoryActivity.this,
                                                R.string.nodata,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (res[3].isSelected()) {
                            // Same rules for dhflists and dhfpage with tab number 4.
                            List<WYTSHistory> temp = WYBXIpUtil
                                    .getTSHistory(
                                            hid,
                                            4,
                                            dhfpage,
                                            10);
                            if (dhfpage == 1) {
                                if (temp == null) {
                                    dhflists = new ArrayList<WYTSHistory>();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    WYTSHistoryActivity.this,
                                                    R.string.no_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                } else {
                                    dhflists = temp;
                                }
                            } else if (temp != null && dhflists != null) {
                                dhflists = new ArrayList<WYTSHistory>(dhflists);
                                dhflists.addAll(temp);
                            } else {
                                dhfpage--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                WYTSHistoryActivity.this,
                                                R.string.nodata,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (res[4].isSelected()) {
                            // Same rules for ywclists and ywcpage with tab number 5.
                            List<WYTSHistory> temp = WYBXIpUtil.getTSHistory(
                                    hid,
                                    5,
                                    ywcpage, 10);
                            if (ywcpage == 1) {
                                if (temp == null) {
                                    ywclists = new ArrayList<WYTSHistory>();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    WYTSHistoryActivity.this,
                                                    R.string.no_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                } else {
                                    ywclists = temp;
                                }
                            } else if (temp != null && ywclists != null) {
                                ywclists = new ArrayList<WYTSHistory>(ywclists);
                                ywclists.addAll(temp);
                            } else {
                                ywcpage--;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                WYTSHistoryActivity.this,
                                                R.string.nodata,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        set();
                    }
                }).start();
            }
        }
    }


    /**
     * Runs after every network load, success or not. It shows the selected tab's list and ends the
     * loading and refresh indicators.
     */
    private void set() {
        // Posted to the UI thread because it is called from the worker thread in setData().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStop();
                // The adapter is rebuilt over the current list object because setData() may have
                // put a new list in the field. Reusing the old adapter would keep showing the old
                // list.
                if (res[0].isSelected()
                        && dqrlists != null) {
                    adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                            dqrlists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    // From here on pull-down is enabled, and setData() still handles it as a
                    // reload of page 1.
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                    // The list is scrolled to the first row of the newest page. Example: page 3
                    // with 25 rows gives (3-1)*10 = 20, which is below 25, so row 20 is selected.
                    // If the page start is not below the list size, the last row is selected
                    // instead.
                    if ((dqrpage - 1) * 10 < dqrlists.size()) {
                        try {
                            listView.setSelection((dqrpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when the current page added no rows past its start index; the
                        // view then lands on the last existing row.
                        listView.setSelection(dqrlists.size() - 1);
                    }
                } else if (res[1].isSelected()
                        && dpglists != null) {
                    // Same rebuild and scroll rules as tab 0, for dpglists and dpgpage.
                    adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                            dpglists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                    if ((dpgpage - 1) * 10 < dpglists.size()) {
                        try {
                            listView.setSelection((dpgpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dpglists.size() - 1);
                    }
                } else if (res[2].isSelected()
                        && dwxlists != null) {
                    // Same rebuild and scroll rules for dwxlists and dwxpage.
                    adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                            dwxlists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                    if ((dwxpage - 1) * 10 < dwxlists.size()) {
                        try {
                            listView.setSelection((dwxpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dwxlists.size() - 1);
                    }
                } else if (res[3].isSelected()
                        && dhflists != null) {
                    // Same rebuild and scroll rules for dhflists and dhfpage.
                    adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                            dhflists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                    if ((dhfpage - 1) * 10 < dhflists.size()) {
                        try {
                            listView.setSelection((dhfpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(dhflists.size() - 1);
                    }
                } else if (res[4].isSelected()
                        && ywclists != null) {
                    // Same rebuild and scroll rules for ywclists and ywcpage.
                    adapter = new WYTSAdapter(WYTSHistoryActivity.this, 0,
                            ywclists);
                    adapter.setLoader(loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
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
                    // Reached when no tab is selected or the selected list is null. The adapter is
                    // cleared on both the inner ListView and its wrapper.
                    listView.setAdapter(null);
                    mPullRefreshListView.setAdapter(null);
                    mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                }
                // The refresh indicator is completed on every branch, so a pull-down gesture
                // always finishes.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

}

/*
 * Lists messages of one menu type in two tabs. Each tab has its own list and its own 1-based page
 * counter. The first tab fetches with a final flag of 0 and the second with 1, ten items per page.
 * Pull-down resets the selected tab's counter to 1 and pull-up advances it; both call setData,
 * which either starts setNet on a worker thread or, when offline, takes the counter back. setNet
 * replaces the list on page 1 or appends to a copy, then set() rebinds the adapter on the UI
 * thread and scrolls to the start of the newest page. Which tab is selected, read from
 * tab.isSelected(), decides the list and counter that every path touches, and setListener needs
 * the views that initWeight finds.
 */
package cn.callatro.jmk.activity.function;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.SSPEditActivity;
import cn.callatro.jmk.adapter.MessageOtherListAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageOtherColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OtherActivity extends BaseActivity implements OnClickListener {
    private TextView name, name2;
    private View line, line2;
    MenuColumns menucolumns;
    ListView listView;
    MessageOtherListAdapter adapter;
    /**
     * lists backs the first tab and wfblists the second. Each stays null until a first page
     * arrives, and a null list for the selected tab makes set() clear the view.
     */
    List<MessageOtherColumns> lists, wfblists;
    private RelativeLayout tab;
    private RelativeLayout tab2;
    private PullToRefreshListView mPullRefreshListView;
    private TextView newtext, newtext2;
    ImageLoader loader;
    /**
     * page belongs to the first tab and wfbpage to the second. Each holds the highest page loaded,
     * and set() uses (counter - 1) * 10 as the first row of that page.
     */
    private int page = 1, wfbpage = 1;// 第几页
    /**
     * Template passed to the detail screen. The type name and id are fixed in init, and SourceId
     * is overwritten on each item click.
     */
    MessageColumns messageColumns;

    @Override
    protected void init() {
        // Without a selected village or a "UID" menu extra, finish() is requested and
        // messageColumns is left null.
        if (MyApplication.villageColumns == null) {
            finish();
        } else {
            loader = new ImageLoader(this);
            menucolumns = getIntent().getParcelableExtra("UID");
            if (menucolumns == null) {
                finish();
            } else {
                // The template copies the menu's display name and type id; SourceId is filled in
                // later per clicked item.
                messageColumns = new MessageColumns();
                messageColumns.TypeName = menucolumns.ShowName;
                messageColumns.TypeId = menucolumns.TypeId;
            }
        }

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_market);
        // The loading indicator started here is stopped by set() after a fetch, or by setData when
        // offline.
        loadingStart();
        if (menucolumns != null && menucolumns.ShowName != null) {
            ((TextView) findViewById(R.id.title_name))
                    .setText(menucolumns.ShowName);
        }
        name = (TextView) findViewById(R.id.gc);
        name2 = (TextView) findViewById(R.id.wfqd);
        newtext = (TextView) findViewById(R.id.new_text);
        newtext2 = (TextView) findViewById(R.id.new_text2);
        line = findViewById(R.id.line);
        line2 = findViewById(R.id.line2);
        tab = (RelativeLayout) findViewById(R.id.tab);
        tab2 = (RelativeLayout) findViewById(R.id.tab2);
        tab.setOnClickListener(this);
        tab2.setOnClickListener(this);

        // 默认选中第一个选项卡
        name.setSelected(true);
        line.setSelected(true);
        tab.setSelected(true);

        name2.setSelected(false);
        line2.setSelected(false);
        tab2.setSelected(false);

        // 上拉加载，下拉刷新
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setMode(Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // getLoadingLayoutProxy(false, true) addresses only the end (pull-up) loading layout, so
        // these labels and the removed drawable apply to loading more, not to pull-down.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // Mode.BOTH is set only while the labels are configured. Refreshing stays disabled until
        // set() has a list to show, and a missing list turns on pull-down only.
        mPullRefreshListView.setMode(Mode.DISABLED);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts the selected tab from page 1, so setNet replaces that tab's
                // list instead of appending to it.
                if (tab.isSelected()) {
                    page = 1;
                } else if (tab2.isSelected()) {
                    wfbpage = 1;
                }
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The counter advances before the fetch and is moved back when no page comes, so
                // the next pull-up asks for the same page.
                if (tab.isSelected()) {
                    page++;
                } else if (tab2.isSelected()) {
                    wfbpage++;
                }
                setData();
            }

        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is moved down by one before indexing the list, so position
                // 1 reads element 0.
                if (tab.isSelected()) {
                    messageColumns.SourceId = lists.get(position - 1).SourceId;
                } else if (tab2.isSelected()) {
                    messageColumns.SourceId = wfblists.get(position - 1).SourceId;
                }
                startActivity(new Intent(OtherActivity.this, OtherDetailActivity.class).putExtra("UID", messageColumns));
            }
        });

        // Prefetches page 1 of the second tab in the background so it can show when that tab is
        // first opened. The result is kept only if no list has been loaded and wfbpage is still 1,
        // so it does not overwrite a page that setNet already stored. It does not call set(), so
        // the tab2 case in onClick is what binds it.
        if (Utils.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<MessageOtherColumns> temp = SQIpUtil.MESSAGEOTHER(wfbpage, 10, menucolumns.VillageId, YID, menucolumns.TypeId, 1, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (wfblists == null && wfbpage == 1) {
                                wfblists = temp;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Binds whichever tab is selected on the UI thread and ends the refresh animation. With page 3
     * and 25 items, (3 - 1) * 10 = 20 is below 25, so row 20, the first of page 3, is selected;
     * with an empty page 3 and only 20 items it selects the last row, 19. When the selected tab
     * has no list, both adapters are cleared and only pull-down is allowed, so the user can retry
     * from page 1.
     */
    private void set() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStop();
                if (tab2.isSelected() && wfblists != null) {
                    adapter = new MessageOtherListAdapter(OtherActivity.this, wfblists, messageColumns, YID, loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(Mode.BOTH);
                    if ((wfbpage - 1) * 10 < wfblists.size()) {
                        try {
                            listView.setSelection((wfbpage - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(wfblists.size() - 1);
                    }
                } else if (tab.isSelected() && lists != null) {
                    adapter = new MessageOtherListAdapter(OtherActivity.this, lists, messageColumns, YID, loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView
                            .setMode(Mode.BOTH);
                    if ((page - 1) * 10 < lists.size()) {
                        try {
                            listView.setSelection((page - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.setSelection(lists.size() - 1);
                    }
                } else {
                    listView.setAdapter(null);
                    mPullRefreshListView.setAdapter(null);
                    mPullRefreshListView
                            .setMode(Mode.PULL_FROM_START);
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Offline, the counter bump from a pull-up is taken back before stopping: page 2 becomes 1. A
     * pull-down has already set the counter to 1, and it is not lowered. Refresh is then limited
     * to pull-down and a not-connected toast is shown.
     */
    @Override
    public void setData() {
        super.setData();
        if (Utils.isConnected()) {
            setNet();
        } else {
            if (tab.isSelected() && page > 1) {
                page--;
            } else if (tab2.isSelected() && wfbpage > 1) {
                wfbpage--;
            }
            loadingStop();
            mPullRefreshListView
                    .setMode(Mode.PULL_FROM_START);
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(OtherActivity.this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the fetch on a new thread and ends by calling set(), which moves the UI work back to
     * the main thread; the toasts are posted with runOnUiThread for the same reason. The tab is
     * read when the thread runs, so a tab switch in between changes which list is fetched.
     */
    private void setNet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tab.isSelected()) {
                    List<MessageOtherColumns> temp = SQIpUtil.MESSAGEOTHER(page, 10, menucolumns.VillageId, YID, menucolumns.TypeId, 1, 0);
                    // Page 1 replaces the list outright. A null result leaves it null, shows the
                    // no_data toast and lets set() clear the view.
                    if (page == 1) {
                        lists = temp;
                        if (lists == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // A later page is appended only onto an existing list. A null page or a
                        // missing first page leaves the list as it was and takes the page back.
                        if (temp != null && lists != null) {
                            // The append goes into a fresh copy, so the list object handed to the
                            // current adapter is not changed from this worker thread; set() binds
                            // the copy.
                            lists = new ArrayList<MessageOtherColumns>(lists);
                            lists.addAll(temp);
                        } else {
                            page--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else if (tab2.isSelected()) {
                    // Same flow as the first tab, using wfbpage, wfblists and a final flag of 1.
                    List<MessageOtherColumns> temp = SQIpUtil.MESSAGEOTHER(wfbpage, 10, menucolumns.VillageId, YID, menucolumns.TypeId, 1, 1);
                    if (wfbpage == 1) {
                        wfblists = temp;
                        if (temp == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        if (temp != null && wfblists != null) {
                            wfblists = new ArrayList<MessageOtherColumns>(wfblists);
                            wfblists.addAll(temp);
                        } else {
                            wfbpage--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OtherActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                set();
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                // The edit screen receives an SSPTypeColumns built from the menu entry, with the
                // menu's TypeId as its Id.
                SSPTypeColumns columns = new SSPTypeColumns();
                columns.Id = menucolumns.TypeId;
                columns.ShowName = menucolumns.ShowName;
                columns.IsReview = menucolumns.IsReview;
                columns.Mark = menucolumns.Mark;
                startActivity(new Intent(this, SSPEditActivity.class).putExtra("UID", columns));
                break;
            case R.id.tab:
                // Switching tabs only rebinds the list already held and does no fetch; a null list
                // shows an empty view. The refresh mode stays as the last set() or setData left
                // it.
                if (lists != null) {
                    adapter = new MessageOtherListAdapter(OtherActivity.this, lists, messageColumns, YID, loader);
                    listView.setAdapter(adapter);
                } else {
                    listView.setAdapter(null);
                }
                tab.setSelected(true);
                tab2.setSelected(false);
                name.setSelected(true);
                line.setSelected(true);
                name2.setSelected(false);
                line2.setSelected(false);
                break;
            case R.id.tab2:
                // Mirror of the first-tab case for wfblists; this is where the list prefetched in
                // setListener first appears.
                if (wfblists != null) {
                    adapter = new MessageOtherListAdapter(OtherActivity.this, wfblists, messageColumns, YID, loader);
                    listView.setAdapter(adapter);
                } else {
                    listView.setAdapter(null);
                }
                tab2.setSelected(true);
                tab.setSelected(false);
                name.setSelected(false);
                line.setSelected(false);
                name2.setSelected(true);
                line2.setSelected(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // loader is null when init finished early, hence the check before clearing its cache.
        if (loader != null) {
            loader.clearCache();
        }
        super.onDestroy();
    }

}

/*
 * Shows a paged list of the people signed up for the activity whose id arrives in the SourceId
 * extra. setData fetches ten rows per page with SQIpUtil.HDBMLB on a background thread. Page 1
 * replaces the list and later pages are appended to a copy. set() then rebuilds the adapter on the
 * UI thread and scrolls to the first row of the newly loaded page. Pulling down resets to page 1
 * and pulling up asks for the next page; failed or empty loads roll page back.
 */
package cn.callatro.jmk.activity.function;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.ActivityFollowerAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.ActivityFollowColumns;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名-报名人列表
 */
public class ActivityFollower extends BaseActivity implements View.OnClickListener {

    long id;

    @Override
    protected void init() {
        // -1 marks a missing extra, and the screen closes at once. loader then stays null, which
        // is why onDestroy checks it.
        id = getIntent().getLongExtra("SourceId", -1);
        if (id == -1) {
            finish();
        } else {
            loader = new ImageLoader(this);
        }
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_follower);
        loadingStart();
        ((TextView) findViewById(R.id.title_name)).setText("报名列表");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listview = mPullRefreshListView.getRefreshableView();
        // These labels configure the pull-up footer. The final DISABLED mode blocks pulling until
        // set() enables BOTH after the first successful load.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void setListener() {

        findViewById(R.id.back).setOnClickListener(this);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page++;
                setData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    ActivityFollowerAdapter adapter;
    ImageLoader loader;
    List<ActivityFollowColumns> lists;
    ListView listview;
    private PullToRefreshListView mPullRefreshListView;

    @Override
    public void setData() {
        super.setData();
        if (Utils.isConnected()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A null result means no rows. On page 1 it replaces the list with null; on
                    // later pages the page number is rolled back.
                    List<ActivityFollowColumns> temp = SQIpUtil.HDBMLB(page, 10, id);
                    if (page == 1) {
                        lists = temp;
                        if (temp == null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(ActivityFollower.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        if (temp != null && lists != null) {
                            // Appends to a fresh copy, so the list held by the current adapter is
                            // never changed from this thread.
                            lists = new ArrayList<ActivityFollowColumns>(lists);
                            lists.addAll(temp);
                        } else {
                            // Rolling back lets the next pull-up request the same page again.
                            page--;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(ActivityFollower.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    set();
                }
            }).start();
        } else {
            // Offline: undo any page increment, allow only pull-down, and end the refresh spinner.
            if (page > 1) {
                page--;
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.onRefreshComplete();
            loadingStop();
            Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    private void set() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingStop();
                if (lists != null) {
                    adapter = new ActivityFollowerAdapter(lists, loader);
                    listview.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // 定位到新加载那一页的第一条
                    if ((page - 1) * 10 < lists.size()) {
                        try {
                            listview.setSelection((page - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listview.setSelection(lists.size() - 1);
                    }
                } else {
                    // With no data the adapter is cleared and only pull-down refresh is offered.
                    mPullRefreshListView.setAdapter(null);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.clearCache();
        }
        super.onDestroy();
    }
}

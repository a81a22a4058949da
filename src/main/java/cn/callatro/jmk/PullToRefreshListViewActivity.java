/*
 * Activity showing a pull-to-refresh list from activity_pull_refresh: initWeight sets the layout
 * and wires the list, and the refresh gestures drive loading through the page field and setData.
 * Pulling down resets page to 1, and reaching the last item increments it; subclasses override
 * setData to load that page.
 */
package cn.callatro.jmk;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullToRefreshListViewActivity extends BaseActivity {

    protected PullToRefreshScrollView mPull;
    public ListView listView;
    public PullToRefreshListView mPullRefreshListView;// 下拉刷新

    /**
     * super.onCreate runs init, initWeight (which also sets up the list), setListener and setData
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_pull_refresh);
        setRefresh();
    }

    public void setRefresh() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // listView is the ListView wrapped by the pull view.
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);

        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // getLoadingLayoutProxy(false, true) targets only the footer (pull-up) layout, whose icon
        // and labels are set here.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // This later setMode call replaces BOTH, so pull gestures are off in both directions; the
        // last-item listener below still loads more pages.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // This second listener replaces the empty one above and is the one in effect.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Reset to the first page before reloading, e.g. page 4 becomes 1.
                page = 1;

                setData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // Next page when the list is scrolled to its end: page 1 becomes 2 and setData
                // loads it.
                page++;

                setData();
            }
        });


    }

    @Override
    protected void setListener() {

    }


}

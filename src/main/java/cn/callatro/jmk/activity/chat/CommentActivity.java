package cn.callatro.jmk.activity.chat;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.adapter.AllCommentAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.CommentColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论消息类
 */
public class CommentActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Wraps the real ListView; item positions from that ListView include the header row this
     * widget adds.
     */
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private List<CommentColumns> lists;

    ImageLoader loader;

    private AllCommentAdapter adapter;

    @Override
    protected void init() {
        loader = new ImageLoader(this);

        // Opening the screen clears the unread comment count; onNewIntent() writes the same key
        // again.
        SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(this);
        editor.putInt("COMMENT_UNREAD", 0);
        editor.commit();

        // 取消新消息通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(13);// 评论的id等于13
    }
    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_comment);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("所有评论");

        // Stopped in set() after a load, or straight away in setData() when offline.
        loadingStart();
        // 下拉刷新ListVIew
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // The footer labels below are set while the mode is BOTH.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 可以下拉刷新的模式

        // Arguments (false, true) pick only the end (pull-up) loading layout, so these labels
        // apply to loading more.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Pulling stays off until the first load finishes; set() turns it back on.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        // Pull-down goes back to page 1, which replaces the whole list.
                        page = 1;
                        setData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase refreshView) {
                        // Pull-up asks for the next page, which is appended to the list.
                        page++;
                        setData();
                    }
                });



    }

    @Override
    protected void setListener() {

        findViewById(R.id.back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Minus one skips the header row the pull-to-refresh list adds at position 0.
                CommentColumns bean = lists.get(position-1);
                MessageColumns message = new MessageColumns();
                message.SourceId = bean.SourceId;
                message.TypeId = bean.FunctionId;
                // TypeId is filled from FunctionId, and the creator id is this user's YID.
                message.CreateYid = YID;

                // Mark picks the detail screen. Every screen gets the message under the "UID" key,
                // and other values do nothing.
                switch (bean.Mark) {
                    case 1:
                        startActivity(new Intent(CommentActivity.this,ActivityDetailActivity.class).putExtra("UID", message));
                        break;
                    case 2:
						startActivity(new Intent(CommentActivity.this,OtherDetailActivity.class).putExtra("UID", message));
                        break;
                    case 3:
                        startActivity(new Intent(CommentActivity.this, MarketDetailActivity.class).putExtra("UID", message));
                        break;
                    default:
                        break;
                }
            }
        });
    }
    @Override
    public void setData() {
        super.setData();
        if (Utils.isConnected()) {
            // The query runs off the UI thread, and every view change is posted back through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 查询评论列表

                    List<CommentColumns> temp = SQIpUtil.ALLCOMMENT(page, 10,
                            YID);
                    // Page 1 replaces the list. A null result leaves lists null, so set() clears
                    // the adapter.
                    if (page == 1) {
                        lists = temp;
                        if (lists == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CommentActivity.this,
                                            R.string.no_data, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    } else {
                        // Later pages are appended only when both the new page and the current
                        // list exist; otherwise a toast is shown and the page is taken back.
                        if (temp != null && lists != null) {
                            lists = new ArrayList<CommentColumns>(lists);
                            lists.addAll(temp);
                        } else {
                            page--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CommentActivity.this,
                                            R.string.nodata, Toast.LENGTH_SHORT)
                                            .show();

                                }
                            });
                        }
                    }
                    set();
                }
            }).start();
        } else {
            // Offline, only pull-down stays enabled so the user can retry, and the spinners are
            // stopped here.
            if (page > 1) {
                page--;
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.onRefreshComplete();
            loadingStop();
            Toast.makeText(this, R.string.net_not_connect,
                    Toast.LENGTH_SHORT).show();
        }
    }
    private void set() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStop();
                if (lists != null) {
                    // The adapter is rebuilt from the whole list on every load.
                    adapter = new AllCommentAdapter(CommentActivity.this,
                            lists, loader);
                    listView.setAdapter(adapter);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // Example: page 3 gives (3-1)*10 = 20. With 25 rows it scrolls to row 20, the
                    // first new row; with 20 rows it goes to the last row, 19.
                    if ((page - 1) * 10 < lists.size()) {
                        try {
                            CommentActivity.this
                                    .listView.setSelection((page - 1) * 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommentActivity.this.listView
                                .setSelection(lists.size() - 1);
                    }
                } else {
                    // No data: the list is emptied and only pull-down is allowed.
                    mPullRefreshListView.setAdapter(null);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Runs in both branches so the refresh indicator always ends.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * An existing instance got a new intent: reload the list and repeat the clearing done in
     * init().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadingStart();
        setData();
        // 清除通知角标
        SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(this);
        editor.putInt("COMMENT_UNREAD", 0);
        editor.commit();
        // 取消新消息通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(13);// 评论的id等于13
    }

}

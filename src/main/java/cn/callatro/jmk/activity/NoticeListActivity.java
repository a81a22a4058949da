/*
 * Shows a paged list of notices for the village in MyApplication.villageColumns, ten per page. A
 * systemflag of 2 fetches from WYIpUtil and 1 from SQIpUtil. Any other value merges both sources
 * and sorts them by AddTime. Pulling down reloads page 1 and pulling up loads the next page and
 * appends it. Each fetch runs on a worker thread, and set() then rebuilds the adapter on the UI
 * thread.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.NoticeListAdapter;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private NoticeListAdapter adapter;
	private List<NoticeColumns> lists;
	private int systemflag;
	private ListView listView;

	@Override
	protected void init() {
		// A missing extra gives 0, which selects the merged branch.
		systemflag = getIntent().getIntExtra("SystemFlag", 0);
		if (MyApplication.villageColumns == null) {
			finish();
		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_gg_list);
		((TextView) findViewById(R.id.title_name)).setText("公告");
		loadingStart();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// The pull-up labels are set while in BOTH mode. Pulling stays DISABLED until set() or the
		// offline branch enables it.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (false, true) pick only the end-of-list loading layout.
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is inherited. Resetting it to 1 makes setData replace the list instead of
				// appending.
				page = 1;
				setData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.logger("sfdsfsdfdsfsf", (parent == listView) + "");
				// position is offset by one for the pull-to-refresh header row
				startActivity(new Intent(NoticeListActivity.this, NoticeDetailActivity.class).putExtra("Id", id).putExtra("SystemFlag", lists.get(position - 1).SystemFlag));
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		if (MyApplication.villageColumns == null) {
			finish();
		} else if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NoticeColumns> temp = null;
					if (systemflag == 2) {
						// The page size of 10 here must match the 10 used for scroll positions in
						// set().
						temp = WYIpUtil.Notice(MyApplication.villageColumns.Id, page, 10, 0, YID, 1, 0);
					} else if (systemflag == 1) {
						temp = SQIpUtil.Notice(MyApplication.villageColumns.Id, page, 10, 0, YID, 1, 0);
					} else {
						List<NoticeColumns> temp_sq = SQIpUtil.Notice(MyApplication.villageColumns.Id, page, 10, 0, YID, 1, 0);
						List<NoticeColumns> temp_wy = WYIpUtil.Notice(MyApplication.villageColumns.Id, page, 10, 0, YID, 1, 0);
						temp = new ArrayList<NoticeColumns>();
						if (temp_sq != null) {
							temp.addAll(temp_sq);
						}
						if (temp_wy != null) {
							temp.addAll(temp_wy);
						}
						// An empty merge becomes null, so the page-1 and append paths treat "no
						// results" the same way as a failed fetch.
						if (temp.size() == 0) {
							temp = null;
						} else {
							Collections.sort(temp, new Comparator<NoticeColumns>() {

								@Override
								public int compare(NoticeColumns lhs, NoticeColumns rhs) {
									// Sorts ascending by AddTime. Example: AddTime 100 against 200
									// returns -1, so the notice at 100 comes first.
									return (lhs.AddTime == rhs.AddTime ? 0 : (lhs.AddTime > rhs.AddTime ? 1 : -1));
								}
							});
						}
					}
					if (page == 1) {
						lists = temp;
						if (lists == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NoticeListActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});

						}
					} else {
						if (temp != null && lists != null) {
							// Appends into a fresh copy and leaves the list held by the current
							// adapter unchanged until set() builds a new one.
							lists = new ArrayList<NoticeColumns>(lists);
							lists.addAll(temp);
						} else {
							// A failed or empty page is rolled back so the next pull-up asks for
							// the same page again.
							page--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NoticeListActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					set();
				}
			}).start();
		} else {
			// When offline, an advanced page is rolled back and only pull-down stays available.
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
					adapter = new NoticeListAdapter(NoticeListActivity.this, lists);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					// Scrolls to the first row of the newest page. Example: page 3 with 25 items
					// gives (3-1)*10 = 20 < 25, so row 20 is selected. With only 20 items it
					// selects row 19, the last one.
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
					// With no data, the list is cleared and only pull-down is allowed, so the user
					// can retry.
					mPullRefreshListView.setAdapter(null);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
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
		}
	}

}

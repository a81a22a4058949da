/*
 * Shows a paged list of notices for the current village, filtered by the TYPEID extra and loaded
 * ten at a time on a worker thread through SQIpUtil.Notice. setData fetches the page named by the
 * inherited page field. Pulling down resets that page to 1 and pulling up advances it, and a
 * failed load steps it back so the same page is tried again. Pages are merged into lists on the
 * worker thread, then set() rebuilds the adapter on the UI thread and scrolls to the newest page.
 * Tapping a row opens NoticeDetailActivity with that notice's id and SystemFlag.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity2 extends BaseActivity implements
		OnClickListener {

	private NoticeListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Notices shown so far, in page order. The list is replaced rather than changed in place, and
	 * it is null when the first page returned nothing, which set() treats as the empty state.
	 */
	private List<NoticeColumns> lists;
	long typeid = 0;

	@Override
	protected void init() {
		if (MyApplication.villageColumns == null) {
			finish();
			return;
		}
		typeid = getIntent().getLongExtra("TYPEID", 0);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_gg_list);
		((TextView) findViewById(R.id.title_name)).setText("公告");
		loadingStart();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		// Pulling stays off until a load finishes. set() then switches to BOTH when data arrived,
		// or to PULL_FROM_START when there is none.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						page = 1;
						setData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						page += 1;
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
				Utils.logger("sfdsfsdfdsfsf", (parent == listView) + "");
				// position is shifted down by one before indexing lists, so row position 1 maps to
				// lists.get(0).
				startActivity(new Intent(NoticeListActivity2.this,
						NoticeDetailActivity.class).putExtra("Id", id)
						.putExtra("SystemFlag", lists.get(position - 1).SystemFlag));
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		if (MyApplication.villageColumns == null) {
			finish();
			return;
		}
		if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Blocking network call, hence the worker thread. The page size of 10 must
					// match the 10 that set() uses to compute the scroll position.
					List<NoticeColumns> temp = SQIpUtil.Notice(MyApplication.villageColumns.Id,
							page, 10, 0, YID, 1,
							typeid);
					if (page == 1) {
						lists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(NoticeListActivity2.this,
											R.string.no_data, Toast.LENGTH_SHORT)
											.show();

								}
							});

						}
					} else if (temp != null && lists != null) {
						// The new page is appended to a fresh copy, so the list held by the
						// current adapter does not change on this worker thread before set()
						// installs a new adapter.
						lists = new ArrayList<NoticeColumns>(lists);
						lists.addAll(temp);
					} else {
						// A later page with no data undoes the increment from onPullUpToRefresh,
						// so the next pull-up asks for the same page again.
						page -= 1;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(NoticeListActivity2.this,
										R.string.nodata, Toast.LENGTH_SHORT)
										.show();

							}
						});
					}
					set();


				}
			}).start();
		} else {
			// Offline, a pull-up's increment is undone, but page never drops below 1. Only
			// pull-down stays enabled so the user can retry.
			if (page > 1) {
				page -= 1;
			}
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			loadingStop();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void set() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					adapter = new NoticeListAdapter(NoticeListActivity2.this,
							lists);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					// Scrolls to the first row of the page just loaded. With page 3 and 25
					// notices, 20 < 25 selects row 20. If the list is too short to reach that
					// index, the last row is selected instead.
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
					mPullRefreshListView.setAdapter(null);
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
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

		default:
			break;
		}
	}

}

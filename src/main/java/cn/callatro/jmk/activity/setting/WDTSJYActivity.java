/*
 * Shows the current village's complaints and suggestions as a paged list, 10 per page, fetched
 * with SQIpUtil.WDTSJY on a worker thread. Pulling down reloads from page 1 and pulling up
 * requests the next page. Each result is appended to lists or replaces it, and setLocal then
 * rebuilds the adapter on the UI thread. The inherited page counter is stepped back whenever a
 * page cannot be loaded.
 */
package cn.callatro.jmk.activity.setting;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WDTSJYAdapter;
import cn.callatro.jmk.data.columns.WDTSJYColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WDTSJYActivity extends BaseActivity implements OnClickListener{
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private WDTSJYAdapter adapter;
	/**
	 * Rows from all pages loaded so far; null until the first page arrives.
	 */
	private List<WDTSJYColumns> lists;

	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_wdbx);
		((TextView) findViewById(R.id.title_name)).setText("投诉建议");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		// Pulling stays disabled until setLocal sets a mode after the first load.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@SuppressWarnings("rawtypes")
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						page = 1;
						setData();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						page++;
						setData();
					}
				});
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void setData() {
		super.setData();
		if (!Utils.isConnected()) {
			// Offline, a pull-up's increment is undone so a retry asks for the same page.
			if (page > 1)
				page--;
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		} else if (MyApplication.villageColumns == null) {
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			showToast("暂无信息");
		} else {
			loadingStart();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The request is filtered by the village Id and YID, using the page value read
					// when the thread runs.
					List<WDTSJYColumns> temp = SQIpUtil.WDTSJY(page, 10, MyApplication.villageColumns.Id,YID);
					if (temp != null) {
						// Later pages build a new list from the old rows plus the new ones; page 1
						// replaces the list.
						if (page != 1 && lists != null) {
							lists = new ArrayList<WDTSJYColumns>(lists);
							lists.addAll(temp);
						} else {
							lists = temp;
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An empty first page reports no data; a later empty page reports
								// no more data and steps page back.
								if (page == 1) {
									Toast.makeText(WDTSJYActivity.this,
											R.string.no_data,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(WDTSJYActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT)
											.show();
									page--;
								}
							}
						});
					}
					// Runs after the list has been assigned on this thread or the toast callback
					// has been posted, so the render sees the latest rows.
					setLocal();
				}
			}).start();
			
			
		}
	}

	/**
	 * Builds a new adapter over all rows, then selects the first row of the latest page, or the
	 * last row when the list is shorter than that index.
	 */
	protected void setLocal() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					adapter = new WDTSJYAdapter(lists);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					// scroll to the first item of the page just loaded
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
		}
	}
}

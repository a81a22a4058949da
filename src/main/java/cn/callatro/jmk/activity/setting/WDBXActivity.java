/*
 * Shows repair records in a pull-to-refresh list, ten per page. Pulling down sets the inherited
 * page to 1 and pulling up increments it; both call setData, which checks connectivity and the
 * current village. It then fetches that page on a background thread into the shared lists field
 * and calls setLocal, which rebuilds the adapter and scrolls on the UI thread.
 */
package cn.callatro.jmk.activity.setting;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WDBXAdapter;
import cn.callatro.jmk.data.columns.WDBXColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WDBXActivity extends BaseActivity implements OnClickListener {
	private List<WDBXColumns> lists;
	private WDBXAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_wdbx);
		((TextView) this.findViewById(R.id.title_name)).setText("报修记录");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Pulling stays off until setLocal gets a non-null list and switches to Mode.BOTH.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// 下拉刷新
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					page = 1;
					setData();
				}

				// 上拉加载
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					page++;
					setData();
				}
			});

	}

	@Override
	protected void setListener() {
		this.findViewById(R.id.back).setOnClickListener(this);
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

	@Override
	public void setData() {
		super.setData();
		if (!Utils.isConnected()) {
			// Offline: undo the pull-up increment without letting page go below 1.
			if (page > 1)
				page--;
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Without a selected village there is nothing to query, so only pull-down stays
			// enabled.
			if (MyApplication.villageColumns == null) {
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				mPullRefreshListView.onRefreshComplete();
				showToast("暂无信息");
			} else {
				loadingStart();
				new Thread(new Runnable() {
					public void run() {
						// Runs on a worker thread; lists is written here and read by setLocal on
						// the UI thread.
						final List<WDBXColumns> temp = SQIpUtil.WDBX(page,
								10, MyApplication.villageColumns.Id, YID);
						// Any non-null result counts as loaded, so an empty later page keeps its
						// page increment.
						if (temp != null) {
							// Page 1, or no earlier list, replaces the list; later pages are
							// appended to a copy of the old list.
							if (page != 1 && lists != null) {
								lists = new ArrayList<WDBXColumns>(lists);
								lists.addAll(temp);
							} else {
								lists = temp;
							}
						} else {
							// page-- runs inside this posted runnable, which is queued before
							// setLocal's, so setLocal already sees the rolled-back page. For
							// example, a failed page 3 with 20 rows loaded selects row 10.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (page == 1) {
										Toast.makeText(WDBXActivity.this,
												R.string.no_data,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(WDBXActivity.this,
												R.string.nodata,
												Toast.LENGTH_SHORT).show();
										page--;
									}
								}
							});

						}
						setLocal();
					};
				}).start();
			}
		}

	}
	protected void setLocal() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					adapter = new WDBXAdapter(lists);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					// Selects the first row of the newest page: page 2 with 15 rows selects row
					// 10. If that index is past the end of the list, the last row is selected
					// instead.
					if ((page - 1) * 10 < lists.size()) {
						try {
							listView.setSelection((page - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						listView.setSelection(lists.size() - 1);
					}
				} else {
					// With no list, the inner ListView's adapter is cleared and only pull-down is
					// allowed.
					listView.setAdapter(null);
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

}

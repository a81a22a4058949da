/*
 * Shows a paged record list in a pull-to-refresh view. Pulling down resets page to 1 and pulling
 * up advances it; both call setData, which fetches ten rows on a background thread and replaces or
 * extends the shared lists field. set() then rebuilds the adapter on the UI thread and scrolls to
 * the first row of the newest page. A pull that brings back nothing moves page back, so the next
 * pull asks for the same page again.
 */
package cn.callatro.jmk.activity.setting;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.QDJLAdapter;
import cn.callatro.jmk.data.columns.QDJLColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明：抢单记录
 *
 */
public class QDJLActivity extends BaseActivity implements OnClickListener {
	PullToRefreshListView mPullRefreshListView;
	ListView listview;
	QDJLAdapter adapter;
	List<QDJLColumns> lists;
	/**
	 * One-based number of the last page requested; the setData worker thread reads it and may
	 * decrement it.
	 */
	public int page = 1;

	@Override
	protected void init() {
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_qdjl);
		((TextView) this.findViewById(R.id.title_name)).setText("抢单记录");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listview = mPullRefreshListView.getRefreshableView();
		// BOTH is set only to configure the footer labels; pulling is then switched off until
		// set() receives data and turns both directions back on.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setMode(Mode.DISABLED);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						setData();
					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						setData();
					}

				});

		// Shows the loading indicator; set() and the early-exit branches of setData hide it again.
		loadingStart();

	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			// Without a village or YID there is no query to make, so only pull-down stays enabled
			// for a retry.
			if (MyApplication.villageColumns == null || YID == null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(QDJLActivity.this, R.string.nodata, Toast.LENGTH_SHORT)
								.show();
						loadingStop();
						mPullRefreshListView.setMode(Mode.PULL_FROM_START);
						mPullRefreshListView.onRefreshComplete();
					}
				});
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final List<QDJLColumns> temp = SQIpUtil.QDJL(page, 10,
								MyApplication.villageColumns.Id, 16L, YID, 0L);
						if (page == 1) {
							lists = temp;
							if (lists == null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(QDJLActivity.this,
												R.string.no_data, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							if (temp != null&&!temp.isEmpty()&&lists!=null) {
								// Appends to a new copy of the list instead of the existing list
								// object.
								lists = new ArrayList<QDJLColumns>(lists);
								lists.addAll(temp);
							} else {
								// A null or empty later page, or no earlier list, undoes the
								// page++ from the pull-up. For example, a failed pull for page 3
								// leaves page at 2.
								page--;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(QDJLActivity.this,
												R.string.nodata, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						set();
					}
				}).start();
			}
		} else {
			// Offline: undo the pull-up increment without letting page drop below 1.
			if (page > 1)
				page--;
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			loadingStop();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void set(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					adapter = new QDJLAdapter(lists);
					listview.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					// Row (page - 1) * 10 is the first row of the newest page. With page 3 and 25
					// rows it selects row 20; with page 3 but only 18 rows, 20 is not below 18, so
					// the last row, 17, is selected.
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
					// No list at all: clear the adapter and allow only pull-down, so the user can
					// retry from page 1.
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

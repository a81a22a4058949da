/*
 * Hosts a pull-to-refresh list, with an image loader created in init. Pull-down resets the
 * inherited page to 1 and pull-up advances it by one, and both then call setData. When a network
 * is present, setData hands loading to setNet on a background thread. Offline, it stops the
 * loading indicator, allows only pull-down and shows a not-connected toast.
 */
package cn.callatro.jmk.activity.anju;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class RepairsActivity extends BaseActivity implements OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	ListView listView;
	List<MessageActivityColumns> lists;
	ImageLoader loader;

	@Override
	protected void init() {
		loader = new ImageLoader(this);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_repairs);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		// The mode is BOTH while the pull-up labels are set and DISABLED at the end, so no pull
		// gesture works at first; only the offline path in setData turns pull-down on.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// getLoadingLayoutProxy(false, true) addresses only the pull-up (end) loading layout, so
		// the pull-down layout keeps the library's labels.
		mPullRefreshListView
				.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");
		mPullRefreshListView.setMode(Mode.DISABLED);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 1, while pull-up adds one to page before
						// reloading.
						page = 1;
						setData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						setData();
					}
				});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	private void setNet() {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Posts to the UI thread to stop the loading indicator and end the refresh animation, so it
	 * can be called from a worker thread.
	 */
	private void set() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			setNet();
		} else {
			loadingStop();
			// Offline: end any refresh in progress and leave only pull-down enabled, so the user
			// can retry by pulling.
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only back has a case; every other click, edit included, reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}

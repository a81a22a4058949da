/*
 * Shows a paged list of seckill items for the menu type supplied by a hosting SecKillActivity, ten
 * rows per page. onAttach captures the menu columns, onActivityCreated resolves the user id, sets
 * up the pull-to-refresh list and starts the first load, and each pull then calls setData. setData
 * fetches a page on a worker thread and hands off to setLocal, which rebuilds the adapter on the
 * UI thread. The page counter and the lists field are shared between those threads and the pull
 * callbacks, and each adapter's timer is stopped when it is replaced or the fragment is destroyed.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.SecKillActivity;
import cn.callatro.jmk.activity.SecKillDetailActivity;
import cn.callatro.jmk.adapter.SecKillAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.SecKillColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 秒杀
 * 
 */
public class SecKillFragment extends BaseFragment {
	/**
	 * User id sent with each list request: the logged-in user's yid, else the stored "YId"
	 * preference, else an empty string.
	 */
	private String YID;
	SecKillAdapter adapter;
	/** The list view. */
	ListView listview;
	/** The m pull refresh list view. */
	PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based page of the latest request; pull-down resets it to 1, pull-up increments it, and a
	 * failed or offline load steps it back.
	 */
	public int page = 1;
	/**
	 * Rows currently shown: replaced on page 1, replaced by a grown copy on later pages, and null
	 * when the first page returned nothing.
	 */
	List<SecKillColumns> lists;
	Activity instance;
	ImageLoader loader;
	/**
	 * Supplies TypeId for requests and for the detail screen; it stays null unless the host is a
	 * SecKillActivity, and then nothing is set up.
	 */
	MenuColumns menucolumns;

	public SecKillFragment() {
		super();
		loader = new ImageLoader(getActivity());
		loader.setIsZip(false);
	}

	public SecKillFragment(ImageLoader loader) {
		super();
		this.loader = loader;
		this.loader.setIsZip(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
		// Only a SecKillActivity host provides menu columns; any other host leaves menucolumns
		// null, so onActivityCreated returns early.
		if (instance instanceof SecKillActivity) {
			menucolumns = ((SecKillActivity) instance).getMenuColumns();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_seckill, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (menucolumns == null) {
			return;
		}
		if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid)) {
			YID = MyApplication.user.yid;
		} else {
			YID = SharedPreferencesUtils.getSharedPreferences(getActivity()).getString("YId", "");
		}

		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(Mode.BOTH);
		// These labels apply only to the pull-up (end) loading layout.
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// Pulling stays off until a load finishes; setLocal then enables BOTH, or only
		// PULL_FROM_START when there are no rows.
		mPullRefreshListView.setMode(Mode.DISABLED);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row id goes to the detail screen as "Id", together with the menu's
				// TypeId.
				getActivity().startActivity(new Intent(getActivity(), SecKillDetailActivity.class)
						.putExtra("Id", id).putExtra("TypeId", menucolumns.TypeId));

			}
		});
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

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
		// Without a selected village there is no village Id to query, so no load starts and the
		// list stays empty with pulling disabled.
		if (MyApplication.villageColumns != null) {
			loadingStart();
			setData();
		}
	}

	/**
	 * Sets the data.
	 */
	public void setData() {
		// When offline the request is skipped: a pull-up's increment is undone, the spinner stops
		// and only pull-down remains enabled.
		if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Fetches one page of 10 rows for the village, the user id and the menu type
					// on this worker thread; null means nothing came back.
					List<SecKillColumns> temp = SQIpUtil.MSLB(page, 10, MyApplication.villageColumns.Id, YID,
							menucolumns.TypeId, 0);

					// Page 1 replaces the list outright, so a null result clears it and shows the
					// no-data toast unless the fragment is hidden.
					if (page == 1) {
						lists = temp;

						final Activity activity = getActivity();
						if (activity != null)
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (lists == null)
										if (!isHidden())
											Toast.makeText(activity, R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});

					} else if (temp != null && lists != null) {
						// Later pages are appended to a new copy, not to the list the current
						// adapter holds; for example, 10 shown plus 10 fetched gives 20.
						lists = new ArrayList<SecKillColumns>(lists);
						lists.addAll(temp);
					} else {
						// A null page, or an append with no first page, rolls page back so the
						// next pull-up requests the same page again.
						page--;
						final Activity activity = getActivity();
						if (activity != null)
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity, R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
					}
					// Runs after every branch, so the spinner and the refresh state are reset even
					// when no rows were added.
					setLocal();
				}
			}).start();
		} else {
			if (page > 1)
				page--;
			loadingStop();
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.net_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	private void setLocal() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Activity activity2 = getActivity();
				if (activity2 != null) {
					activity2.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingStop();
							if (lists != null) {
								mPullRefreshListView.setMode(Mode.BOTH);
								// A fresh adapter is built on every load, so the timer of the
								// previous one is stopped before it is dropped.
								if (adapter != null)
									adapter.stopTime();
								adapter = new SecKillAdapter(lists, loader);
								listview.setAdapter(adapter);
								// Scrolls to the first row of the newest page: at page 3 with 25
								// rows the selection is 20; with only 20 rows the check fails and
								// the last row, 19, is selected.
								if (((page - 1) * 10) < lists.size()) {
									try {
										listview.setSelection(((page - 1) * 10));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									listview.setSelection(lists.size() - 1);
								}
							} else {
								// With no rows only pull-down stays available, so the user can
								// retry from page 1.
								listview.setAdapter(null);
								mPullRefreshListView.setMode(Mode.PULL_FROM_START);
							}
							mPullRefreshListView.onRefreshComplete();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer of the last adapter built by setLocal when the fragment goes away.
		if (adapter != null)
			adapter.stopTime();
	}
}

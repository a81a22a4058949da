/*
 * Shows a paged list of entries for the selected village, ten per page; tapping an entry opens its
 * Url in WebActivity. When hosted by MainActivity, it registers itself as a village-change
 * listener, so picking a new village resets to page 1 and reloads. setData fetches on a worker
 * thread and setLocal rebuilds the adapter on the UI thread. The page and lists fields are shared
 * between those threads and the pull callbacks.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.adapter.ZhongzhengAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.columns.ZhongZhengColumns;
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
 * onAttach registers this fragment with MainActivity through setOnvillageChange2.
 */
public class ZhongZhengFragment extends BaseFragment implements MainActivity.VillageChange {
	ZhongzhengAdapter adapter;
	/** The list view. */
	ListView listview;
	/** The m pull refresh list view. */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based page of the latest request; pull-down and village changes reset it to 1, pull-up
	 * increments it, and failed loads step it back.
	 */
	public int page = 1;
	/**
	 * Rows currently shown, indexed by item clicks; null when the first page returned nothing.
	 */
	List<ZhongZhengColumns> lists;
	ImageLoader loader;

	public ZhongZhengFragment(ImageLoader loader) {
		super();
		this.loader = loader;
	}

	public ZhongZhengFragment() {
		super();
		this.loader = new ImageLoader(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a MainActivity host gets the listener; under any other host, village changes never
		// reach this fragment.
		if (activity instanceof MainActivity)
			((MainActivity) activity).setOnvillageChange2(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_zhongzheng, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// Pulling is disabled until the first load completes; setLocal then enables BOTH, or only
		// PULL_FROM_START when there are no rows.
		mPullRefreshListView.setMode(Mode.DISABLED);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes lists with position minus one, so the first data row is taken to sit at
				// ListView position 1.
				getActivity().startActivity(
						new Intent(getActivity(), WebActivity.class).putExtra("Url",
								lists.get(position - 1).Url));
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
		// Without a selected village there is no Id to query, so nothing loads until
		// onVillageChange fires.
		if (MyApplication.villageColumns != null) {
			loadingStart();
			setData();
		}
	}

	private void setData() {
		if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Fetches 10 rows of the current page for the current village Id; null stands
					// for no result.
					List<ZhongZhengColumns> temp = SQIpUtil.ZZLB(page, 10, MyApplication.villageColumns.Id);
					// Page 1 replaces the list, so a null result clears it and shows the no-data
					// toast unless the fragment is hidden.
					if (page == 1) {
						lists = temp;
						final Activity activity = getActivity();
						if (activity != null) {

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (lists == null)
										if (!isHidden())
											Toast.makeText(activity, R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});

						}
					} else if (temp != null && lists != null) {
						// Appends to a fresh copy rather than the list the current adapter holds;
						// 10 shown plus 8 fetched gives 18.
						lists = new ArrayList<ZhongZhengColumns>(lists);
						lists.addAll(temp);
					} else {
						// A null page, or an append with no first page, rolls page back so the
						// next pull-up asks for the same page.
						page--;
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity, R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					setLocal();
				}
			}).start();
		} else {
			// Offline: the pull-up increment is undone, the spinner stops and only pull-down stays
			// enabled.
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
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingStop();
							if (lists != null) {
								mPullRefreshListView.setMode(Mode.BOTH);
								// A new adapter over the whole accumulated list is built on every
								// load, so earlier pages stay visible.
								adapter = new ZhongzhengAdapter(lists, loader);
								listview.setAdapter(adapter);
								// Jumps to the first row of the newest page, e.g. page 2 with 18
								// rows selects 10; with 10 or fewer rows it selects the last row
								// instead.
								if (((page - 1) * 10) < lists.size()) {
									try {
										listview.setSelection((page - 1) * 10);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									listview.setSelection(lists.size() - 1);
								}
							} else {
								// No rows: the list is cleared and only pull-down remains, so the
								// user can retry page 1.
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
	public void onVillageChange(VillageColumns villageColumns) {
		// Resets paging, clears the rows and disables pulling before reloading page 1; setData
		// reads the village from MyApplication.villageColumns, not from the argument.
		page = 1;
		listview.setAdapter(null);
		listview.scrollTo(0, 0);
		mPullRefreshListView.setMode(Mode.DISABLED);
		loadingStart();
		setData();
	}
}

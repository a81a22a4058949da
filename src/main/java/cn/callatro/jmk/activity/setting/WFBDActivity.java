/*
 * Shows a paged list of posts fetched for the user id YID and the current village, ten per page,
 * with an optional filter by type. setData starts a background fetch for the current page and type
 * id. Its result is applied on the UI thread only if no newer request began in the meantime, and
 * set then rebuilds the adapter and scrolls to the new page. The filter dropdown is filled once by
 * a background fetch of the types, with an "all" entry of id 0 in front; picking an entry resets
 * to page 1 and reloads. Tapping a post opens one of three detail screens, chosen by its Mark.
 */
package cn.callatro.jmk.activity.setting;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.adapter.SYListAdapter;
import cn.callatro.jmk.adapter.WFBDTypeAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class WFBDActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private SYListAdapter adapter;
	private List<MessageColumns> lists;
	private ImageLoader loader;
	private ListView ssp_type_list;
	private WFBDTypeAdapter ssp_type_adapter;
	private List<SSPTypeColumns> ssp_types;
	private ImageView filter;
	/**
	 * Type id sent with each fetch. It stays 0 until a type is picked, and picking the "all" entry
	 * sets it back to 0.
	 */
	private long functionid;
	private View view;
	/**
	 * Bumped by every setData call, so a response can tell whether it still belongs to the latest
	 * request.
	 */
	private int requestSeq;
	
	@Override
	protected void init() {
		loader = new ImageLoader(this);

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_wfbd);
		((TextView)findViewById(R.id.title_name)).setText("我发布的");
		ssp_type_list = (ListView) findViewById(R.id.ssp_type_list);
		filter = (ImageView) findViewById(R.id.filter);
		view = findViewById(R.id.type);
		loadingStart();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		// Pulling stays disabled until the first result arrives. set then switches to BOTH when
		// there is data, or to PULL_FROM_START when there is none, so an empty list can only be
		// refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull down restarts from page 1, which replaces the list; pull up asks
						// for the next page, which setData appends.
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
	}

	@Override
	protected void setListener() {

		findViewById(R.id.back).setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions in the list view run one ahead of lists, so the entry at position 1 is
				// lists[0].
				MessageColumns message = lists.get(position - 1);
				// Marks 1, 2 and 3 each open their own detail screen with the whole message as
				// "UID"; any other value does nothing.
				switch (message.Mark) {
				case 1:
					startActivity(new Intent(WFBDActivity.this,
							ActivityDetailActivity.class).putExtra(
							"UID", message));
					break;
				case 2:
					startActivity(new Intent(WFBDActivity.this,
							OtherDetailActivity.class).putExtra(
							"UID", message));
					break;
				case 3:
					startActivity(new Intent(WFBDActivity.this,
							MarketDetailActivity.class).putExtra(
							"UID", message));
					break;

				default:
					break;
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the type dropdown, and returning false still lets
				// the list scroll and take clicks.
				ssp_type_list.setVisibility(View.GONE);
				return false;
			}
		});
		filter.setOnClickListener(this);
		ssp_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ssp_type_list.setVisibility(View.GONE);
				ssp_type_adapter.setSelect(position);
				loadingStart();
				page = 1;
				// Position 0 is the "all" entry prepended below, so picking it clears the filter
				// with id 0.
				functionid = ssp_types.get(position).Id;
				setData();
			}
		});
		// The types are requested only here, once. Without a connection or a village they are
		// never fetched, and the filter button is not made visible by this code.
		if (Utils.isConnected() && MyApplication.villageColumns != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ssp_types = SQIpUtil
							.SSPTYPE(MyApplication.villageColumns.Id);
					if (ssp_types != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								filter.setVisibility(View.VISIBLE);
								SSPTypeColumns columns = new SSPTypeColumns();
								columns.ShowName = "全部";
								columns.Id = 0;
								// The prepended entry keeps dropdown positions equal to indexes in
								// ssp_types, which the item click above relies on.
								ssp_types.add(0, columns);
								ssp_type_adapter = new WFBDTypeAdapter(
										ssp_types);
								ssp_type_adapter.setSelect(0);
								ssp_type_list.setAdapter(ssp_type_adapter);
							}

						});
					}

				}
			}).start();
		}
	}

	@Override
	public void setData() {
		super.setData();
		// Example: two quick type picks give seq 1 and 2; when the first response arrives
		// requestSeq is already 2, so that response is dropped.
		final int seq = ++requestSeq;
		if (MyApplication.villageColumns != null) {
			if (Utils.isConnected()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final List<MessageColumns> temp = SQIpUtil.WFBD(page, 10,
								MyApplication.villageColumns.Id, YID, functionid);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (seq != requestSeq) {
									return;
								}
								// Page 1 replaces the list even when the result is null. Later pages
								// append, and a null page leaves the existing list unchanged and
								// takes the page counter back.
								if (page == 1) {
									lists = temp;
									if (temp == null) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(WFBDActivity.this,
														R.string.no_data,
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								} else {
									// Example: a pull up to page 3 that returns null takes page
									// back to 2, so the next pull up asks for page 3 again.
									if (temp == null || lists == null) {
										page--;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(WFBDActivity.this,
														R.string.nodata,
														Toast.LENGTH_SHORT).show();
											}
										});
									} else {
										lists.addAll(temp);
									}
								}
								set();
							}
						});

					}
				}).start();
			} else {
				Toast.makeText(WFBDActivity.this, R.string.net_not_connect,
						Toast.LENGTH_SHORT).show();
				// Undoes the increment from a pull up; page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				loadingStop();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	private void set() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				// A fresh adapter is built over lists on every call, for replaced and appended
				// pages alike.
				if (lists != null) {
					adapter = new SYListAdapter(WFBDActivity.this, lists,
							YID, loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					// Jump to the first item of the newly loaded page
					if ((page -1) * 10 < lists.size()) {
						try {
							listView.setSelection((page -1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						listView.setSelection(lists.size() - 1);
					}
				} else {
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
		case R.id.filter:
			if (ssp_type_list.isShown()) {
				ssp_type_list.setVisibility(View.GONE);
			} else {
				ssp_type_list.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Lists one type of market messages for the current village in two tabs, each paged ten rows at a
 * time with its own list and page counter (lists/page and wfblists/wfbpage). Pulling down or up
 * adjusts the selected tab's counter and calls setData, which starts setNet on a worker thread or,
 * offline, rolls the counter back. setNet fetches with the last argument 0 or 1 by tab, replaces
 * or extends that tab's list, and always ends in set(), which rebuilds the adapter on the UI
 * thread. Tapping a row opens MarketDetailActivity with that row's SourceId.
 */
package cn.callatro.jmk.activity.function;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.MessageMarketListAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageMarketColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseActivity implements View.OnClickListener {

	ImageLoader loader;

	MenuColumns menucolumns;
	/**
	 * Each tab's next page number; page 1 means replace the list, anything higher means append.
	 */
	private int page = 1;
	private int wfbpage = 1;
	/**
	 * Fetched lists are swapped for new objects rather than mutated, so an adapter built on an
	 * older list keeps its own rows.
	 */
	List<MessageMarketColumns> lists;
	MessageMarketListAdapter adapter;
	List<MessageMarketColumns> wfblists;
	MessageMarketListAdapter wfbadapter;
	MessageColumns messageColumns;
	private PullToRefreshListView mPullRefreshListView;
	ListView listView;
	private TextView name, name2, newtext, newtext2;
	private View line, line2;
	private RelativeLayout tab, tab2;

	@Override
	protected void init() {
		// Without a current village or the UID extra the screen closes at once, before
		// messageColumns is built.
		if (MyApplication.villageColumns == null) {
			finish();
			return;
		}
		loader = new ImageLoader(this);
		menucolumns = getIntent().getParcelableExtra("UID");
		if (menucolumns == null) {
			finish();
			return;
		}
		// One MessageColumns is reused for every detail launch; only SourceId changes per tap.
		messageColumns = new MessageColumns();
		messageColumns.TypeName = menucolumns.ShowName;
		messageColumns.TypeId = menucolumns.TypeId;
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_market);
		loadingStart();
		if (menucolumns != null && menucolumns.ShowName != null) {
			((TextView) findViewById(R.id.title_name))
					.setText(menucolumns.ShowName);
		}
		name = ((TextView) findViewById(R.id.gc));
		name2 = ((TextView) findViewById(R.id.wfqd));

		newtext = ((TextView) findViewById(R.id.new_text));
		newtext2 = ((TextView) findViewById(R.id.new_text2));

		line = findViewById(R.id.line);
		line2 = findViewById(R.id.line2);

		tab = ((RelativeLayout) findViewById(R.id.tab));
		tab2 = ((RelativeLayout) findViewById(R.id.tab2));
		tab.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab.setSelected(true);
		name.setSelected(true);
		line.setSelected(true);
		name2.setSelected(false);
		line2.setSelected(false);
		tab2.setSelected(false);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();

		// Footer labels are set while both ends are enabled, then pulling is switched off until
		// set() has data and turns BOTH back on.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	@Override
	protected void setListener() {

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts only the selected tab at page one; the other tab
						// keeps its page and list.
						if (tab.isSelected()) {
							page = 1;
						} else if (tab2.isSelected()) {
							wfbpage = 1;
						}
						setData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page; setNet or setData undoes the increment
						// if the fetch fails or the device is offline.
						if (tab.isSelected()) {
							page++;
						} else if (tab2.isSelected()) {
							wfbpage++;
						}
						setData();
					}

				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				if (tab.isSelected()) {
					// Row positions are offset by one from the list index, so position 1 maps to
					// item 0; the list used follows the tab selected at tap time.
					messageColumns.SourceId = lists.get(position - 1).SourceId;
				} else if (tab2.isSelected()) {
					messageColumns.SourceId = wfblists.get(position - 1).SourceId;
				}
				startActivity(new Intent(MarketActivity.this,
						MarketDetailActivity.class).putExtra("UID",
						messageColumns));
			}
		});
		// Prefetches the second tab's current page in the background without calling set(), so
		// those rows appear once tab2 is clicked or a later set() runs with tab2 selected.
		if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<MessageMarketColumns> temp = SQIpUtil.MESSAGEMARKET(wfbpage, 10,
							menucolumns.VillageId, YID, menucolumns.TypeId, 1,
							1);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A refresh or page of tab2 that came first is kept.
							if (wfblists == null && wfbpage == 1) {
								wfblists = temp;
							}
						}
					});
				}
			}).start();

		}
	}

	/**
	 * Picks the list by the tab selected when it runs, not when the fetch started, and scrolls to
	 * the first row of the newest page: wfbpage 3 with 25 rows selects row 20, and a list shorter
	 * than that offset selects its last row. With no list for the selected tab the adapter is
	 * cleared and only pull-down stays enabled.
	 */
	private void set() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				if (tab2.isSelected() && wfblists != null) {
					adapter = new MessageMarketListAdapter(MarketActivity.this,
							wfblists, messageColumns, YID, loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					if ((wfbpage - 1) * 10 < wfblists.size()) {
						try {
							listView.setSelection((wfbpage - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listView.setSelection(wfblists.size() - 1);
					}
				} else if (tab.isSelected() && lists != null) {
					adapter = new MessageMarketListAdapter(MarketActivity.this,
							lists, messageColumns, YID, loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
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
					mPullRefreshListView.setAdapter(null);
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

				// Ends the pull indicator in every branch, so a refresh never stays spinning after
				// a fetch.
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
			// Offline, a pull-up's increment is rolled back, but never below page one.
			if (tab.isSelected() && page > 1) {
				page--;
			} else if (tab2.isSelected() && wfbpage > 1) {
				wfbpage--;
			}
			loadingStop();
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	private void setNet() {
		// Tab selection is captured now so a tab switch during the fetch cannot send the result to
		// the other tab's list.
		final boolean firstTab = tab.isSelected();
		final boolean secondTab = tab2.isSelected();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (firstTab) {
					List<MessageMarketColumns> temp = SQIpUtil.MESSAGEMARKET(
							page, 10, menucolumns.VillageId, YID,
							menucolumns.TypeId, 1, 0);
					// Page one replaces the list even with null, so an empty first page clears the
					// old rows and shows no_data.
					if (page == 1) {
						lists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MarketActivity.this,
											R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (temp != null && lists != null) {
							// Appending goes into a copy, so the list the current adapter holds is
							// not changed from this worker thread.
							lists = new ArrayList<MessageMarketColumns>(lists);
							lists.addAll(temp);
						} else {
							// A failed or empty later page rolls the counter back so the next
							// pull-up asks for the same page again.
							page--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MarketActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} else if (secondTab) {
					List<MessageMarketColumns> temp = SQIpUtil.MESSAGEMARKET(
							wfbpage, 10, menucolumns.VillageId, YID,
							menucolumns.TypeId, 1, 1);
					// The same replace-or-append rule applies to the second tab, fetched with the
					// last argument 1 instead of 0.
					if (wfbpage == 1) {
						wfblists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MarketActivity.this,
											R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (temp != null && wfblists != null) {
							wfblists = new ArrayList<MessageMarketColumns>(wfblists);
							wfblists.addAll(temp);
						} else {
							wfbpage--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MarketActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}

				set();
			}
		}).start();
	}

	@Override
	public void onClick(View arg0) {
		// Tab clicks only switch to the list already fetched for that tab, or to no adapter; they
		// start no fetch.
		switch (arg0.getId()) {
		case R.id.tab:
			if (lists != null) {
				adapter = new MessageMarketListAdapter(this, lists,
						messageColumns, YID, loader);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter((MessageMarketListAdapter) null);
			}

			tab.setSelected(true);
			tab2.setSelected(false);

			name.setSelected(true);
			line.setSelected(true);
			name2.setSelected(false);
			line2.setSelected(false);

			break;
		case R.id.tab2:
			if (wfblists != null) {
				adapter = new MessageMarketListAdapter(this, wfblists,
						messageColumns, YID, loader);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter((MessageMarketListAdapter) null);
			}
			tab2.setSelected(true);
			tab.setSelected(false);

			name.setSelected(false);
			line.setSelected(false);
			name2.setSelected(true);
			line2.setSelected(true);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.edit:
			// The edit screen gets an SSPTypeColumns built from this menu entry, with TypeId
			// passed as its Id.
			SSPTypeColumns columns = new SSPTypeColumns();
			columns.Id = menucolumns.TypeId;
			columns.ShowName = menucolumns.ShowName;
			columns.IsReview = menucolumns.IsReview;
			columns.Mark = menucolumns.Mark;
			startActivity(new Intent(this, MarketEditActivity.class).putExtra(
					"UID", columns));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (loader != null)
			loader.clearCache();
		super.onDestroy();
	}
}

/*
 * Lists activity messages for one menu type under three tabs, each with its own page counter and
 * list, fetched ten rows at a time by SQIpUtil.MESSAGEACTIVITY with a last argument of 0 for tab,
 * 2 for tab1 and 1 for tab2. A pull down resets the current tab's counter to 1 and a pull up adds
 * one; both go through setData, which starts setNet when online or takes the counter back when
 * offline. setNet fetches on a worker thread, replaces or appends the tab's list, and ends in
 * set(), which rebuilds the adapter on the UI thread and scrolls to the new page.
 */
package cn.callatro.jmk.activity.function;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.MessageActivityListAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HuodongActivity extends BaseActivity implements OnClickListener {

	/**
	 * The selected state of tab, tab1 and tab2 is the only record of the current tab; name and
	 * line of the same suffix are set alongside for the tab's look.
	 */
	private RelativeLayout tab, tab1, tab2;
	private TextView name, name1, name2;
	private View line, line1, line2;
	/**
	 * Page counters for tab2 and tab1, starting at 1; the first tab uses page instead.
	 */
	private int wfbpage = 1, wcypage = 1;
	private PullToRefreshListView mPullRefreshListView;
	MessageColumns messageColumns;
	ListView listView;
	MessageActivityListAdapter adapter;
	private TextView newtext, newtext1, newtext2;
	/**
	 * Loaded rows for tab, tab2 (WFBlists) and tab1 (WCYlists); null means nothing is loaded for
	 * that tab, and set() then shows an empty list.
	 */
	List<MessageActivityColumns> lists, WFBlists, WCYlists;
	MenuColumns menucolumns;
	ImageLoader loader;

	@Override
	protected void init() {
		// Without a village, or without a menu passed as the "UID" extra, the screen closes; the
		// later steps still check menucolumns for null.
		if (MyApplication.villageColumns == null) {

			finish();
		} else {
			loader = new ImageLoader(this);
			menucolumns = getIntent().getParcelableExtra("UID");
			if (menucolumns == null) {
				finish();
			} else {
				// Template passed to the detail screen; the item click fills in SourceId before
				// each start.
				messageColumns = new MessageColumns();
				messageColumns.TypeName = menucolumns.ShowName;
				messageColumns.TypeId = menucolumns.TypeId;
			}

		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_huodong);
		loadingStart();
		if (menucolumns != null && menucolumns.ShowName != null) {

			((TextView) findViewById(R.id.title_name))
					.setText(menucolumns.ShowName);
		}
		name = (TextView) findViewById(R.id.gc);
		name1 = (TextView) findViewById(R.id.wcyd);
		name2 = (TextView) findViewById(R.id.wfqd);
		newtext = (TextView) findViewById(R.id.new_text);
		newtext1 = (TextView) findViewById(R.id.new_text1);
		newtext2 = (TextView) findViewById(R.id.new_text2);
		line = findViewById(R.id.line);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		tab = (RelativeLayout) findViewById(R.id.tab);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		tab.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		name.setSelected(true);
		line.setSelected(true);
		name1.setSelected(false);
		line1.setSelected(false);
		name2.setSelected(false);
		line2.setSelected(false);
		tab.setSelected(true);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(Mode.BOTH);
		// 允许在刷新的时候拖动列表
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// The proxy for the footer only covers layouts the current mode shows, so the labels are
		// set while the mode is BOTH.
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Pulling stays off until set() or setData picks a mode after the first load.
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
						// 下拉刷新
						if (tab.isSelected()) {
							// Only the current tab's counter is reset, so the other tabs keep
							// their place.
							page = 1;
						} else if (tab1.isSelected()) {
							wcypage = 1;
						} else if (tab2.isSelected()) {
							wfbpage = 1;
						}
						setData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						if (tab.isSelected()) {
							// The counter moves ahead before the fetch; setData and setNet take it
							// back if the device is offline or the page comes back null.
							page = page + 1;
						} else if (tab1.isSelected()) {
							wcypage = wcypage + 1;
						} else if (tab2.isSelected()) {
							wfbpage = wfbpage + 1;
						}
						setData();

					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item positions run one ahead of list indexes, so position 1 reads element 0.
				if (tab.isSelected()) {
					messageColumns.SourceId = lists.get(position - 1).SourceId;
				}else if(tab1.isSelected()){
					messageColumns.SourceId = WCYlists.get(position - 1).SourceId;
				}else if(tab2.isSelected()){
					messageColumns.SourceId = WFBlists.get(position - 1).SourceId;
				}
				startActivity(new Intent(HuodongActivity.this,
						ActivityDetailActivity.class)
						.putExtra("UID", messageColumns));
			}
		});

		// Prefetches the first page of tab2 and tab1 in the background so that a later tab switch
		// finds rows already held; the results are only stored if that tab is still unloaded and
		// on page 1.
		if (Utils.isConnected() && menucolumns != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<MessageActivityColumns> wfb = SQIpUtil.MESSAGEACTIVITY(wfbpage,
							10, menucolumns.VillageId, YID,
							menucolumns.TypeId, 1, 1);
					final List<MessageActivityColumns> wcy = SQIpUtil.MESSAGEACTIVITY(wcypage,
							10, menucolumns.VillageId, YID,
							menucolumns.TypeId, 1, 2);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A refresh or page of either tab that came first is kept.
							if (WFBlists == null && wfbpage == 1) {
								WFBlists = wfb;
							}
							if (WCYlists == null && wcypage == 1) {
								WCYlists = wcy;
							}
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Runs on the UI thread after every fetch. With rows for the current tab it builds a new
	 * adapter, allows pulls both ways and scrolls to the first row of the latest page: with
	 * wcypage 3 and 25 rows, (3-1)*10 = 20 < 25 selects row 20; with only 20 rows it selects the
	 * last row, 19.
	 */
	private void set() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingStop();
				if(tab1.isSelected()&&WCYlists != null){
					adapter = new MessageActivityListAdapter(
							HuodongActivity.this, WCYlists, messageColumns, YID,
							loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					if ((wcypage - 1) * 10 < WCYlists.size()) {
						try {
							listView.setSelection((wcypage - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listView.setSelection(WCYlists.size() - 1);
					}
				}else if(tab2.isSelected()&&WFBlists != null){
					adapter = new MessageActivityListAdapter(
							HuodongActivity.this, WFBlists, messageColumns, YID,
							loader);
					mPullRefreshListView.setMode(Mode.BOTH);
					listView.setAdapter(adapter);
					if ((wfbpage - 1) * 10 < WFBlists.size()) {
						try {
							listView.setSelection((wfbpage - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listView.setSelection(WFBlists.size() - 1);
					}
				}else if(tab.isSelected()&&lists != null){
					adapter = new MessageActivityListAdapter(
							HuodongActivity.this, lists, messageColumns, YID,
							loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					if ((page - 1) * 10 < lists.size()) {
						try {
							listView.setSelection((page - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listView.setSelection(lists.size() - 1);
					}
				}else{
					listView.setAdapter(null);
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				// Called on every branch so the refresh indicator always stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void setData() {
		super.setData();

		if (Utils.isConnected()) {
			if(menucolumns != null){
				setNet();
			}else{
				// Without a menu nothing can be fetched, so loading stops and the no-data message
				// is shown.
				loadingStop();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(HuodongActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (tab.isSelected() && page > 1) {
				page--;
			} else if (tab1.isSelected() && wcypage > 1) {
				wcypage--;
			} else if (tab2.isSelected() && wfbpage > 1) {
				wfbpage--;
			}
			loadingStop();
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(HuodongActivity.this, R.string.net_not_connect,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The current tab is read when the worker thread runs, and that tab's counter decides between
	 * replacing and appending.
	 */
	private void setNet() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (tab.isSelected()) {
					List<MessageActivityColumns> temp = SQIpUtil
							.MESSAGEACTIVITY(page, 10,
									menucolumns.VillageId, YID, menucolumns.TypeId,
									1, 0);
					// Page 1 replaces the list outright, so a null result clears it and set()
					// shows an empty list.
					if (page == 1) {
						lists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.no_data,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						// A null result here leaves the list as it was and takes the page counter
						// back.
						if (temp != null && lists != null) {
							// The rows are appended to a copy, so the adapter on screen keeps its
							// old list object until set() builds a new adapter around the copy.
							lists = new ArrayList<MessageActivityColumns>(lists);
							lists.addAll(temp);
						} else {
							page--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				} else if (tab1.isSelected()) {
					List<MessageActivityColumns> temp = SQIpUtil
							.MESSAGEACTIVITY(wcypage, 10,
									menucolumns.VillageId, YID, menucolumns.TypeId,
									1, 2);
					// Same replace-or-append rules as the first tab, on WCYlists and wcypage.
					if (wcypage == 1) {
						WCYlists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.no_data,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (temp != null && WCYlists != null) {
							WCYlists = new ArrayList<MessageActivityColumns>(WCYlists);
							WCYlists.addAll(temp);
						} else {
							wcypage--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				} else if (tab2.isSelected()) {
					List<MessageActivityColumns> temp = SQIpUtil
							.MESSAGEACTIVITY(wfbpage, 10,
									menucolumns.VillageId, YID, menucolumns.TypeId,
									1, 1);
					// Same rules again for tab2, on WFBlists and wfbpage.
					if (wfbpage == 1) {
						WFBlists = temp;
						if (temp == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.no_data,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (temp != null && WFBlists != null) {
							WFBlists = new ArrayList<MessageActivityColumns>(WFBlists);
							WFBlists.addAll(temp);
						} else {
							wfbpage--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(HuodongActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT)
											.show();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The edit screen receives the menu as SSPTypeColumns, with TypeId copied into Id and the
		// other three fields copied by name.
		case R.id.edit:
			SSPTypeColumns columns = new SSPTypeColumns();
			columns.Id = menucolumns.TypeId;
			columns.ShowName = menucolumns.ShowName;
			columns.IsReview = menucolumns.IsReview;
			columns.Mark = menucolumns.Mark;
			startActivity(new Intent(HuodongActivity.this,
					ActivityEditActivity.class).putExtra("UID", columns));

			break;
		case R.id.tab:

			// Switching tabs only shows the list already held for that tab and fetches nothing;
			// pull mode and counters stay as they were.
			if (lists != null) {
				adapter = new MessageActivityListAdapter(HuodongActivity.this,
						lists, messageColumns, YID, loader);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(null);
			}
			// These selected flags are what the refresh listener, the item click, setNet and set()
			// read to find the current tab.
			tab.setSelected(true);
			tab1.setSelected(false);
			tab2.setSelected(false);
			name.setSelected(true);
			line.setSelected(true);
			name1.setSelected(false);
			line1.setSelected(false);
			name2.setSelected(false);
			line2.setSelected(false);
			break;
		case R.id.tab1:
			if (WCYlists != null) {
				adapter = new MessageActivityListAdapter(HuodongActivity.this,
						WCYlists, messageColumns, YID, loader);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(null);
			}
			tab1.setSelected(true);
			tab2.setSelected(false);
			tab.setSelected(false);
			name.setSelected(false);
			line.setSelected(false);
			name1.setSelected(true);
			line1.setSelected(true);
			name2.setSelected(false);
			line2.setSelected(false);

			break;
		case R.id.tab2:
			if (WFBlists != null) {
				adapter = new MessageActivityListAdapter(HuodongActivity.this,
						WFBlists, messageColumns, YID, loader);
				listView.setAdapter(adapter);
			} else {
				listView.setAdapter(null);
			}
			tab2.setSelected(true);
			tab1.setSelected(false);
			tab.setSelected(false);
			name.setSelected(false);
			line.setSelected(false);
			name1.setSelected(false);
			line1.setSelected(false);
			name2.setSelected(true);
			line2.setSelected(true);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The image cache is cleared before the base class teardown.
		if (loader != null) {
			Utils.logger("loader", "not null");
			loader.clearCache();
		}
		super.onDestroy();
		Utils.logger("loader", (loader == null) + "");
	}

}

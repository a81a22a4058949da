/*
 * Shows the user's orders as a paged list filtered by a radio-group tab, and lets each order be
 * cancelled, completed or deleted after a confirmation popup. setData maps the checked tab to a
 * type, fetches one page of 10 from WYIpUtil.getDDList on a worker thread and posts the merge into
 * lists and then setLocal to the UI thread, which rebuilds the adapter. The inherited page
 * counter, lists and type are shared between the pull listeners, the tab listener and the posted
 * callbacks. A row action calls onDelete, which stores the row in position and shows the popup.
 * Its OK button then runs WYIpUtil.DDCZ for that order on a worker thread and updates the row.
 */
package cn.callatro.jmk.activity.setting;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WDDDAdapter;
import cn.callatro.jmk.adapter.WDDDAdapter.OnClickDelete;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.WDDDColumns;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WDDDActivity extends BaseActivity implements OnClickListener,
		OnClickDelete {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private WDDDAdapter adapter;
	RadioGroup radiogroup;
	/**
	 * Id of the checked radio button; it starts as R.id.rb1, which setData maps through the switch
	 * default to type 0.
	 */
	private int checkId;
	private PopupWindow popupWindow;
	private View popView;
	private TextView popText;
	/**
	 * Request filter derived from checkId: rb2 gives 1, rb3 gives 2, rb4 gives 3, anything else
	 * gives 0.
	 */
	private int type = 0;
	/**
	 * Rows from all pages loaded so far; null means nothing is loaded, and a tab change resets it
	 * to null.
	 */
	List<WDDDColumns> lists;
	ImageLoader loader;
	/**
	 * Row index whose confirmation popup is open; onDelete sets it and the OK branch of onClick
	 * reads it.
	 */
	int position;
	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_wddd);
		radiogroup = (RadioGroup) findViewById(R.id.rg);
		((TextView) findViewById(R.id.title_name)).setText("我的订单");
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A colour of 0 gives the full-screen popup a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popText = (TextView) popView.findViewById(R.id.text);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The (false, true) proxy addresses only the end loading layout, so these labels belong to
		// the pull-up "load more" footer.
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		// Pulling stays disabled until the first load; setLocal enables BOTH when rows exist, or
		// PULL_FROM_START when there are none.
		mPullRefreshListView.setMode(Mode.DISABLED);
		checkId = R.id.rb1;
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
						// The page is advanced before the request, and setData steps it back when
						// the request cannot be made or returns nothing.
						page++;
						setData();
					}
				});
	}

	@Override
	protected void setListener() {
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				checkId = checkedId;
				page = 1;
				// Clearing the rows makes the next result replace the list instead of being
				// appended to the old tab's rows.
				lists = null;
				setData();
			}
		});
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void setData() {
		if (!Utils.isConnected()) {
			// Offline, a pull-up's increment is undone so a retry asks for the same page, e.g. 3
			// goes back to 2; page 1 is never lowered.
			if (page > 1)
				page--;
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		} else {
			loadingStart();
			switch (checkId) {
			case R.id.rb2:
				type = 1;
				break;
			case R.id.rb3:
				type = 2;
				break;
			case R.id.rb4:
				type = 3;
				break;
			default:
				type = 0;
				break;
			}
			// The filter is frozen for this request so the worker and its callbacks can tell
			// whether the tab changed meanwhile.
			final int reqType = type;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final List<WDDDColumns> temp = WYIpUtil.getDDList(page, 10,
							YID, reqType);
					if (temp != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A result for a tab that is no longer selected is dropped.
								if (reqType != type) {
									return;
								}
								// Later pages build a new list from the old rows plus the new
								// ones; page 1, or a list reset by a tab change, is replaced
								// outright.
								if (page != 1 && lists != null) {
									lists = new ArrayList<WDDDColumns>(lists);
									lists.addAll(temp);
								} else {
									lists = temp;
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An empty first page reports no data; a later empty page reports
								// no more data and steps page back, but only if the same tab is
								// still selected.
								if (page == 1) {
									Toast.makeText(WDDDActivity.this,
											R.string.no_data,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(WDDDActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT)
											.show();
									if (reqType == type) {
										page--;
									}
								}
							}
						});
					}
					// setLocal posts after the callback above from the same thread, so the UI
					// handler runs the merge before the render.
					setLocal();
				}
			}).start();

		}
	}

	/**
	 * Rebuilds a new adapter over the whole list on each load, then scrolls to the new page; with
	 * no rows it clears the list and leaves only pull-down.
	 */
	private void setLocal() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					if (loader == null)
						loader = new ImageLoader(WDDDActivity.this);
					adapter = new WDDDAdapter(lists, loader);
					adapter.setListener(WDDDActivity.this);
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
		case R.id.ok:

			// The dialog cannot be dismissed by the user; only the worker's UI callback closes it.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Closes the confirmation popup before the operation starts.
			enable(true);
			if (lists != null && lists.get(position) != null) {
				final WDDDColumns item = lists.get(position);
				// The item's State picks the operation: 1 cancel, 2 complete, 3 delete; all three
				// send only the order number to DDCZ, and any other State does nothing.
				switch (item.State) {
				case 1:
					dialog.setMessage("正在取消订单");
					dialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (WYIpUtil.DDCZ(item.OrderNum)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("取消成功");
										dialog.dismiss();
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("取消失败");
										dialog.dismiss();
									}
								});
							}
						}
					}).start();
					break;
				case 2:
					dialog.setMessage("正在完成订单");
					dialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (WYIpUtil.DDCZ(item.OrderNum)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("完成成功");
										dialog.dismiss();
										// A completed order moves to state 3, so its next
										// confirmation offers deletion.
										item.State = 3;
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("完成失败");
										dialog.dismiss();
									}
								});
							}
						}
					}).start();
					break;
				case 3:
					dialog.setMessage("正在删除订单");
					dialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (WYIpUtil.DDCZ(item.OrderNum)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("删除成功");
										dialog.dismiss();
										// Removes the row at the stored index and refreshes the
										// adapter.
										lists.remove(position);
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showToast("删除失败");
										dialog.dismiss();
									}
								});
							}
						}
					}).start();
					break;
				}

			}
			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * true hides the popup; false shows it centred over the R.id.li view.
	 */
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.li), Gravity.CENTER, 0,
					0);
		}
	}

	@Override
	public void onDelete(int position) {
		this.position = position;
		if (lists != null && lists.get(position) != null) {
			final WDDDColumns item = lists.get(position);
			switch (item.State) {
			case 1:
				popText.setText("确定要取消订单？");
				break;
			case 2:
				popText.setText("确定要完成订单？");
				break;
			case 3:
				popText.setText("确定要删除订单？");
				break;
			}
			enable(false);
		}
	}
}

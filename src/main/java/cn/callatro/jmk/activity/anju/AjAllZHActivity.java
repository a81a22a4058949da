/*
 * Lists the residents of one house, chosen from the houses passed in the intent, under a
 * single-row tab strip of those houses, and lets the user remove a resident after confirming in a
 * popup. initWeight builds the tab grid from houseLists and selects the tab at position. Picking a
 * tab blanks the details and calls setData, which reloads the house and its residents through
 * WYIpUtil on a worker thread and hands the list to setLocal for display. Replies for a tab the
 * user has already left are dropped by comparing a captured index with position. finish returns
 * position and the refreshed houseLists to the caller.
 */
package cn.callatro.jmk.activity.anju;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.FangWuTitleAdapter;
import cn.callatro.jmk.adapter.ZhuHuAdapter;
import cn.callatro.jmk.adapter.ZhuHuAdapter.QingChu;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.ZhuHu;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;
import cn.callatro.jmk.views.MyHorizolScrollView;
import cn.callatro.jmk.views.MyHorizolScrollView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class AjAllZHActivity extends BaseActivity implements OnClickListener {
	private ListView list;
	private ImageView back;
	private LinearLayout house_title;
	private LinearLayout scro_line;
	private MyHorizolScrollView scro;
	private GridView gridView;
	private ZhuHuAdapter zhuHuAdapter;
	private FangWuTitleAdapter fangwuAdapter;
	private TextView tingshi, pingmi, xiaoqu, shenfen, qitazhuhu;
	private ArrayList<HouseColumns> houseLists;
	private int gridWidth;
	List<ZhuHu> lists = new ArrayList<ZhuHu>();
	private PopupWindow popupWindow;
	private View popView;
	ImageLoader loader;
	private int position;
	/**
	 * With more houses than this, the strip gets a fixed width of gridWidth per house and the
	 * left/right arrow hints come into play.
	 */
	private static final int TAB_NUM = 3;
	private String phone;
	// 左右提示
	ImageView left, right;
	int width1;

	@Override
	protected void init() {
		loader = new ImageLoader(AjAllZHActivity.this);
		// position indexes houseLists and is also the selected tab; it defaults to the first
		// house.
		position = getIntent().getIntExtra("position", 0);
		houseLists = getIntent().getParcelableArrayListExtra("list");
		if (MyApplication.user != null && MyApplication.user.phone != null) {
			phone = MyApplication.user.phone;

		} else {
			// Without a loaded user, the phone saved at login is used, or an empty string if none
			// was saved.
			phone = SharedPreferencesUtils.getSharedPreferences(this).getString("Phone", "");

		}
	}

	@Override
	public void finish() {
		// The caller gets back the last selected index and houseLists, whose entries setData may
		// have replaced and whose member counts removals may have lowered.
		setResult(RESULT_OK, getIntent().putExtra("position", position).putParcelableArrayListExtra("list", houseLists));
		super.finish();
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_all_zhuhu);
		loadingStart();
		((TextView) findViewById(R.id.title_name)).setText(R.string.syzh);

		list = (ListView) findViewById(R.id.list);

		popView = LayoutInflater.from(this).inflate(R.layout.popwindow,
				null);
		// A focusable, full-screen popup used as the removal confirmation; it is shown only
		// through enable(false).
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		((TextView) popView.findViewById(R.id.text)).setText("确认请出此人?");

		back = (ImageView) findViewById(R.id.back);
		house_title = (LinearLayout) findViewById(R.id.house_title);

		tingshi = (TextView) findViewById(R.id.tingshi);
		pingmi = (TextView) findViewById(R.id.pingmi);
		xiaoqu = (TextView) findViewById(R.id.xiaoqu);
		shenfen = (TextView) findViewById(R.id.shenfen);
		qitazhuhu = (TextView) findViewById(R.id.qitazhuhu);
		gridWidth = getResources().getDimensionPixelOffset(
				R.dimen.fw_title_grid_width);
		scro_line = (LinearLayout) findViewById(R.id.scro_line);
		scro = (MyHorizolScrollView) findViewById(R.id.scrolll);
		gridView = (GridView) findViewById(R.id.gridView);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		left.setVisibility(View.GONE);
		scro.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(int scrollX) {
				Utils.logger("scrollX", scrollX + "");
				// Example: a 900px strip in a 600px viewport gives a last scroll offset of 300,
				// where the right arrow hides; at 0 the left one hides.
				if (scrollX == 0) {
					left.setVisibility(View.GONE);
				} else if (scrollX == scro_line.getWidth() - scro.getWidth()) {
					Utils.logger("scroll",
							scrollX + "  "
									+ (scro_line.getWidth() - scro.getWidth()));
					right.setVisibility(View.GONE);
				} else {
					right.setVisibility(View.VISIBLE);
					left.setVisibility(View.VISIBLE);
				}
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				fangwuAdapter.setSelection(pos);
				// The old residents are cleared and the details blanked right away, so the
				// previous house's data does not show while setData loads.
				list.setAdapter(null);
				scro.scrollTo(gridWidth * pos, 0);
				position = pos;
				setHouseInfo(null);
				setData();
				if (houseLists.size() > TAB_NUM) {
					// 左右图标显隐
					if (pos == 0) {
						left.setVisibility(View.GONE);
						right.setVisibility(View.VISIBLE);
					} else if (pos == houseLists.size() - 1) {
						right.setVisibility(View.GONE);
						left.setVisibility(View.VISIBLE);
					} else {
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The scrollTo below runs before layout, when the strip has no size yet; this listener
		// repeats it once the grid has a height.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(scroll_gl);

		if (houseLists != null && houseLists.size() > 0) {
			fangwuAdapter = new FangWuTitleAdapter(this, houseLists);
			gridView.setAdapter(fangwuAdapter);
			// One column per house keeps all tabs on one row.
			gridView.setNumColumns(houseLists.size());
			gridView.setSelection(position);
			scro.scrollTo(position * gridWidth, 0);
			Utils.logger("scro", position + "  " + position * gridWidth);
			// A single house needs no tab strip.
			if (houseLists.size() == 1) {
				house_title.setVisibility(View.GONE);
			} else {
				house_title.setVisibility(View.VISIBLE);
			}
			fangwuAdapter.setSelection(position);
			setHouseInfo(houseLists.get(position));
			if (houseLists.size() > TAB_NUM) {
				// 左右图标显隐
				left.setVisibility(View.GONE);
				// Example: 5 houses at a gridWidth of 120px give a 600px strip, which the
				// horizontal scroll view pans over.
				width1 = gridWidth * houseLists.size();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width1, LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(params);
				Utils.logger("position", position + "");
				if (position == 0) {
					left.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
				} else if (position == houseLists.size() - 1) {
					right.setVisibility(View.GONE);
					left.setVisibility(View.VISIBLE);
				} else {
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
				}
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(params);
			}
		} else {
			// With no houses there is nothing to show, so the activity closes; finish still
			// returns RESULT_OK.
			house_title.setVisibility(View.GONE);
			setHouseInfo(null);
			finish();
		}
	}

	/**
	 * A null item clears every field, which is used while a house is being loaded.
	 */
	void setHouseInfo(HouseColumns item) {
		if (item == null) {
			tingshi.setText("");
			pingmi.setText("");
			xiaoqu.setText("");
			shenfen.setText("");
			qitazhuhu.setText("");
		} else {
			tingshi.setText(item.HType);
			pingmi.setText(item.HSize);
			xiaoqu.setText(item.Address);
			qitazhuhu.setText(item.HouseMemberCount + "");
			// Identity 1, 2 and 3 show owner, tenant and family member; any other value shows
			// nothing.
			switch (item.Identity) {
			case 1:
				shenfen.setText("业主");
				break;
			case 2:
				shenfen.setText("租户");
				break;
			case 3:
				shenfen.setText("家人");
				break;
			default:
				shenfen.setText("");
				break;
			}
		}
	}

	/**
	 * Loads one house by id off the UI thread and shows it; a null result blanks the fields
	 * through setHouseInfo.
	 */
	private void getHouseInfo(final long id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final HouseColumns item = WYIpUtil.getHouse(phone, id);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setHouseInfo(item);
					}
				});
			}
		}).start();
	}

	/**
	 * Removes itself after one pass, then shows the right arrow only when the strip width width1
	 * exceeds the viewport.
	 */
	@SuppressLint("NewApi")
	ViewTreeObserver.OnGlobalLayoutListener gl = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			// removeOnGlobalLayoutListener exists only from API 16, so older versions use the
			// older method name.
			if (Build.VERSION.SDK_INT < 16) {
				scro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				scro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			if (scro.getWidth() < width1) {
				right.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.GONE);
			}

		}
	};

	// 布局完成后滚动到当前房屋
	@SuppressLint("NewApi")
	ViewTreeObserver.OnGlobalLayoutListener scroll_gl = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int height = gridView.getHeight();
			// Layout can report before the grid is measured, so the listener stays attached until
			// the height is positive, then removes itself so the scroll happens once.
			if (height > 0) {
				if (Build.VERSION.SDK_INT < 16) {
					gridView.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
				} else {
					gridView.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
				scro.scrollTo(position * gridWidth, 0);
			}
			Utils.logger("height", height + "");
		}
	};

	@Override
	public void setData() {
		loadingStart();
		// pos fixes which tab this request is for, since position can change on the UI thread
		// while the worker runs.
		final int pos = position;
		if (Utils.isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<ZhuHu> found;
					if (houseLists != null
							&& houseLists.get(pos) != null) {
						// The house is fetched fresh by Id and stored back into houseLists, and
						// its HId then keys the resident lookup; if the house fetch fails, the
						// residents are not requested.
						final HouseColumns item = WYIpUtil.getHouse(phone,
								houseLists.get(pos).Id);
						if (item != null) {
							houseLists.set(pos, item);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (pos == position) {
										setHouseInfo(item);
									}
								}
							});
							found = WYIpUtil
									.getZhuhuList(phone, item.HId);
						} else {
							found = null;
						}
					} else {
						found = null;
					}
					final List<ZhuHu> result = found;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A reply for a tab the user has already left is dropped.
							if (pos != position) {
								return;
							}
							lists = result;
							// A null result from a failed fetch and an empty list both end in the
							// no-residents toast and an empty list view.
							if (lists != null && lists.size() > 0) {
								setLocal();
							} else {
								showToast("没有住户");
								list.setAdapter(null);
								loadingStop();
							}
						}
					});
				}
			}).start();
		} else {
			showToast(R.string.net_not_connect);
			loadingStop();
		}
	}

	private void setLocal() {
		final int pos = position;
		// The adapter is built on the UI thread, after re-checking that the tab has not changed.
		new Thread(new Runnable() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pos != position) {
							return;
						}
						loadingStop();
						// The adapter gets the current house's Identity along with the residents.
						zhuHuAdapter = new ZhuHuAdapter(AjAllZHActivity.this, lists,houseLists.get(position).Identity, loader);
						list.setAdapter(zhuHuAdapter);
						zhuHuAdapter.setQingChu(new QingChu() {

							@Override
							public void onQingChu(int position) {
								// The index of the resident to remove is kept in qingchu until the
								// popup's OK or cancel is pressed.
								qingchu = position;
								enable(false);
							}
						});
					}

				});
			}

		}).start();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Index into lists of the resident awaiting removal, set by the adapter's QingChu callback.
	 */
	private int qingchu;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The popup closes first; only residents whose CustomerIdentity is 2 or 3 are then
			// removed, and other values do nothing.
			enable(true);
			final ZhuHu item = lists.get(qingchu);
			switch (item.CustomerIdentity) {
			case 2:
			case 3:
				final ProgressDialog dialog = new ProgressDialog(this);
				// The user cannot dismiss the progress dialog, which blocks further taps until the
				// request finishes.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在请出");
				dialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						switch (item.CustomerIdentity) {
						case 2:
							// Identity 2 goes through outZhuhu with the house and user ids;
							// identity 3 goes through QCJR.
							if (WYIpUtil.outZhuhu(item.HouseId,
									item.HomeUserId, item.HouseGuid, item.YId)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										HouseColumns house = houseLists
												.get(position);
										house.HouseMemberCount--;
										// The member count never drops below 0, even if it was
										// already 0.
										if (house.HouseMemberCount < 0) {
											house.HouseMemberCount = 0;
										}
										setHouseInfo(house);
										lists.remove(qingchu);
										zhuHuAdapter.notifyDataSetChanged();
										showToast("请出成功");
									}

								});

							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										showToast("请出失败");
									}
								});
							}

							break;
						case 3:
							if (WYIpUtil.QCJR(item.Id, item.HomeUserId)) {// 请出家人
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										lists.remove(qingchu);
										HouseColumns house = houseLists
												.get(position);
										house.HouseMemberCount--;
										if (house.HouseMemberCount < 0) {
											house.HouseMemberCount = 0;
										}
										setHouseInfo(house);
										zhuHuAdapter.notifyDataSetChanged();
										showToast("请出成功");
									}
								});
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										showToast("请出失败");
									}
								});
							}

							break;
						default:
							break;
						}

					}
				}).start();
				break;
			default:
				break;
			}

			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void enable(boolean enable) {
		// false shows the confirmation centred over the R.id.li view; true dismisses it.
		if (enable) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.li), Gravity.CENTER, 0,
					0);
		}
	}
}

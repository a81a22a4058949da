/*
 * Builds the home screen for the current village: a horizontally scrolling menu grid, a rotating
 * notice banner with a page indicator, and a paged message list inside a pull-to-refresh scroll
 * view. setData starts worker threads that fetch the menu, notices from two sources (merged and
 * sorted by AddTime), and the first message page. Each fetch hands off to setMenu, setNotice or
 * setMessage, which bind adapters on the UI thread. A section is shown only when its first entry's
 * VillageId matches MyApplication.villageColumns.Id, so a late reply for another village is not
 * bound. onActivityCreated must run init, initWidget and setOnListener before setData, since the
 * fetches read YID and the callbacks touch the views.
 */
package cn.callatro.jmk.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.NoticeListActivity;
import cn.callatro.jmk.activity.NoticeListActivity2;
import cn.callatro.jmk.activity.SecKillActivity;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.activity.ZhongzhengActivity;
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.activity.function.HuodongActivity;
import cn.callatro.jmk.activity.function.MarketActivity;
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.activity.function.OtherActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.adapter.HomeMenuAdapter;
import cn.callatro.jmk.adapter.NoticeAdap;
import cn.callatro.jmk.adapter.SYListAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.KFUtils;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;
import cn.callatro.jmk.views.MyHorizolScrollView;
import cn.callatro.jmk.views.MyScrollView;
import cn.callatro.jmk.views.MyViewPager;
import cn.callatro.jmk.views.banner.CirclePageIndicator;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host must be a MainActivity, which is cast in onAttach and receives this fragment as its
 * village-change listener. setScrollShow must be called before any vertical scroll event reaches
 * onScroll.
 */
public class SYFragment extends BaseFragment implements MyScrollView.OnScrollListener,
		MainActivity.ScrollTop, View.OnClickListener, MainActivity.VillageChange {

	private ScrollShow scrollShow;
	private ListView listView;
	private GridView gridView;
	private HomeMenuAdapter homeMenuAdapter;
	CirclePageIndicator mIndicator;
	private MyViewPager noticeViewPager;
	private PullToRefreshScrollView scroll;
	private ScrollView scrollview;
	private Activity instance;
	private LinearLayout scro_line;
	private MyHorizolScrollView scro;
	ImageView left;
	ImageView right;
	/**
	 * width and edge are the pixel sizes of one menu cell and its gap; width1 is the full grid
	 * width that setMenu computes and gl reads, and it stays 0 until a menu is bound.
	 */
	int width;
	int edge;
	int width1;
	NoticeAdap tempNoticeAdap;
	/**
	 * Replaced wholesale by the notice fetch thread; null means neither source returned a notice.
	 */
	List<NoticeColumns> noticeLists;
	List<NoticeColumns> wynoticeLists;
	List<MenuColumns> menuLists;
	/**
	 * Holds every loaded message page in order; appending swaps in a new list rather than changing
	 * the current one.
	 */
	List<MessageColumns> messageLists;
	SYListAdapter syListAdapter;
	/**
	 * User id sent with the notice and message requests: the logged-in user's yid, else the stored
	 * "YId" preference, else an empty string.
	 */
	String YID;
	SharedPreferences shared;
	ImageLoader loader;

	public SYFragment() {
		loader = new ImageLoader(getActivity());
	};

	/**
	 * Shares a caller's ImageLoader, which is passed on to the menu and message adapters.
	 */
	public SYFragment(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sy, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
		((MainActivity) instance).setOnVillageChange(this);
	}

	private void init() {
		width = getResources().getDimensionPixelOffset(
				R.dimen.home_menu_grid_width);
		edge = getResources().getDimensionPixelOffset(
				R.dimen.home_menu_grid_edge);
		shared = SharedPreferencesUtils.getSharedPreferences(getActivity());
		if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid)) {
			YID = MyApplication.user.yid;
		} else {
			YID = shared.getString("YId", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initWidget() {
		scro_line = (LinearLayout) getView().findViewById(R.id.scro_line);
		scro = (MyHorizolScrollView) getView().findViewById(R.id.scrolll);
		left = (ImageView) getView().findViewById(R.id.left);
		right = (ImageView) getView().findViewById(R.id.right);
		left.setVisibility(View.GONE);
		scroll = (PullToRefreshScrollView) getView().findViewById(R.id.scroll);
		scroll.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		// 上拉刷新文本
		scroll.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		scroll.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		scroll.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Pulling stays off until the first message result arrives; setMessage then enables BOTH
		// or PULL_FROM_START.
		scroll.setMode(PullToRefreshBase.Mode.DISABLED);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down reloads all three sections, starting again from message page 1.
				page = 1;
				setData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pulling up asks for the next message page; setNetMessage moves page back by one
				// if that page comes back empty.
				page++;
				setNetMessage();
			}
		});
		scrollview = (ScrollView) scroll.getRefreshableView();
		mIndicator = (CirclePageIndicator) getView().findViewById(
				R.id.indicator);
		listView = (ListView) getView().findViewById(R.id.list);
		noticeViewPager = (MyViewPager) getView().findViewById(R.id.sy_gg);
		gridView = (GridView) getView().findViewById(R.id.gridView);
	}

	private void setOnListener() {
		getView().findViewById(R.id.ggmore).setOnClickListener(this);

		// gl runs once after the first layout to decide whether the right arrow is needed.
		scro.getViewTreeObserver().addOnGlobalLayoutListener(gl);

		scro.setOnScrollListener(new MyHorizolScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollX) {
				// Arrow visibility follows the scroll offset; the far end is content width minus
				// viewport width, e.g. an 800 px row in a 480 px viewport hides the right arrow at
				// scrollX 320, and in between both arrows show.
				if (scrollX == 0) {
					left.setVisibility(View.GONE);
				} else if (scrollX == (scro_line.getWidth() - scro.getWidth())) {
					Utils.logger("scroll", scrollX + "  "
							+ (scro_line.getWidth() - scro.getWidth()));
					right.setVisibility(View.GONE);
				} else {
					right.setVisibility(View.VISIBLE);
					left.setVisibility(View.VISIBLE);
				}
			}
		});

		// 首页消息点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes messageLists directly, which matches the list bound to the
				// adapter in setMessage.
				MessageColumns tempColumns = messageLists.get(position);
				// Mark picks the destination; values other than 1–4 and 6 ignore the click.
				switch (tempColumns.Mark) {
				case 1:
					// 活动
					SYFragment.this.startActivity(new Intent(getActivity(),
							ActivityDetailActivity.class).putExtra("UID",
							tempColumns));
					break;
				case 2:
					// 其他
					SYFragment.this.startActivity(new Intent(getActivity(),
							OtherDetailActivity.class).putExtra("UID",
							tempColumns));
					break;
				case 3:
					SYFragment.this.startActivity(new Intent(getActivity(),
							MarketDetailActivity.class).putExtra("UID",
							tempColumns));
					break;
				case 4:
					// H5
					SYFragment.this.startActivity(new Intent(getActivity(),
							WebActivity.class).putExtra("Url", tempColumns.Url));
					break;
				case 6:
					// 联系客服
					KFUtils.startKF(SYFragment.this);
					break;
				default:
					break;
				}
			}
		});

		// 菜单跳转
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuColumns tempColumns = menuLists.get(position);
				// Mark picks the screen to open; 7 opens the notice list filtered by the item's
				// gonggaoid.
				switch (tempColumns.Mark) {
				case 1:
					// 活动
					SYFragment.this.startActivity(new Intent(getActivity(),
							HuodongActivity.class).putExtra("UID", tempColumns));
					break;
				case 2:
					// 其他
					SYFragment.this.startActivity(new Intent(getActivity(),
							OtherActivity.class).putExtra("UID", tempColumns));
					break;
				case 3:
					SYFragment.this.startActivity(new Intent(getActivity(),
							MarketActivity.class).putExtra("UID", tempColumns));
					break;
				case 4:
					SYFragment.this.startActivity(new Intent(getActivity(),
							ZhongzhengActivity.class).putExtra("UID",
							tempColumns));
					break;
				case 5:
					// 秒杀
					SYFragment.this.startActivity(new Intent(getActivity(),
							SecKillActivity.class).putExtra("UID", tempColumns));
					break;
				case 6:
					// 联系客服
					KFUtils.startKF(SYFragment.this);
					break;
				case 7:
					// 公告
					SYFragment.this.startActivity(new Intent(getActivity(),
							NoticeListActivity2.class).putExtra("TYPEID",
							tempColumns.gonggaoid));
					break;
				default:
					break;
				}
			}
		});
	}

	// 显示顶部公告
	private void setNotice() {
		// Only the first notice is checked against the current village. If it belongs to another
		// village nothing is changed, so the views keep whatever state they already had.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final android.app.Activity activity = getActivity();
				if (activity != null) {
					if (noticeLists != null) {
						NoticeColumns temp = noticeLists.get(0);
						if (temp != null
								&& temp.VillageId == MyApplication.villageColumns.Id) {
							// The list is sorted by ascending AddTime, so the cap keeps the five
							// earliest, e.g. 3 + 3 fetched notices show the oldest 5.
							if (noticeLists.size() > 5) {
								noticeLists = noticeLists.subList(0, 5);
							}
							tempNoticeAdap = new NoticeAdap(noticeLists);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// flag is cleared while the adapter is swapped and then
										// restored to its previous value, so a banner tick falling
										// in this window is skipped and a hidden fragment stays
										// paused.
										boolean running = flag;
										flag = false;
										noticeViewPager.setAdapter(tempNoticeAdap);
										flag = running;
										mIndicator
												.setViewPager(noticeViewPager);
										mIndicator.setVisibility(View.VISIBLE);
										noticeViewPager
												.setVisibility(View.VISIBLE);
										Utils.logger(
												"visible2",
												noticeViewPager
														.getVisibility()
														+ " height"
														+ noticeViewPager
																.getHeight()
														+ "  "
														+ noticeViewPager
																.getMeasuredHeight());
									} catch (Exception e) {
										// If binding fails, the banner and indicator are hidden
										// rather than left half set up.
										e.printStackTrace();
										mIndicator.setVisibility(View.INVISIBLE);
										noticeViewPager
												.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					} else {
						// A null list means both notice sources returned nothing.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								noticeViewPager.setVisibility(View.INVISIBLE);
								mIndicator.setVisibility(View.INVISIBLE);
							}
						});
					}
				}
			}
		}).start();
	}

	// 显示菜单
	private void setMenu() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final android.app.Activity activity = getActivity();
				if (activity != null) {
					if (menuLists != null) {
						MenuColumns temp = menuLists.get(0);
						if (temp != null
								&& temp.VillageId == MyApplication.villageColumns.Id) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// One column per item in a single row, e.g. 6 items × (100 +
									// 10) px = 660 px, which makes the grid scroll horizontally
									// inside scro.
									width1 = menuLists.size()
											* (width + edge);// 计算gridView的宽
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											width1, LinearLayout.LayoutParams.WRAP_CONTENT);
									gridView.setLayoutParams(params);
									gridView.setNumColumns(menuLists.size());
									homeMenuAdapter = new HomeMenuAdapter(
											menuLists, loader);
									// A new menu starts at offset 0, so the scroll position and
									// left arrow are reset to match.
									scro.scrollTo(0, 0);
									left.setVisibility(View.GONE);
									gridView.setAdapter(homeMenuAdapter);
									gridView.setVisibility(View.VISIBLE);
									// The right arrow shows only when the grid is wider than the
									// visible area.
									if (scro.getWidth() < width1) {
										right.setVisibility(View.VISIBLE);
									} else {
										right.setVisibility(View.GONE);
									}
								}
							});
						}
					} else {
						// 没有菜单数据
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								right.setVisibility(View.GONE);
								left.setVisibility(View.GONE);
								gridView.setVisibility(View.INVISIBLE);
							}
						});
					}
				}

			}
		}).start();
	}

	// 联网获取数据后显示
	private void setMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final android.app.Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							// Loading and refresh state are ended whatever the result, including
							// the failed-page path in setNetMessage.
							loadingStop();
							scroll.onRefreshComplete();
							// A valid list enables pulling both ways; an empty or other-village
							// result allows only pull-down, so paging cannot start.
							if (messageLists != null) {
								MessageColumns temp = messageLists.get(0);
								if (temp != null
										&& temp.VillageId == MyApplication.villageColumns.Id) {
									syListAdapter = new SYListAdapter(activity,
											messageLists, YID, loader);
									listView.setAdapter(syListAdapter);
									listView.setVisibility(View.VISIBLE);									
									scroll.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									listView.setAdapter(null);
									scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									listView.setVisibility(View.INVISIBLE);
								}
							} else {
								listView.setAdapter(null);
								scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								listView.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * With a village and a connection, menu, messages and notices are fetched in parallel, each on
	 * its own thread. Offline, only a toast is shown and pull-down is left available. With no
	 * village, only the loading state is cleared.
	 */
	private void setData() {
		if (MyApplication.villageColumns != null) {
			if (Utils.isConnected()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Written on this worker thread, then read on the UI thread inside
						// setMenu.
						menuLists = SQIpUtil.MENU(
								MyApplication.villageColumns.Id, 1);// 获取菜单
						setMenu();
					}
				}).start();
				setNetMessage();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 获取顶部公告
						List<NoticeColumns> temp_sq = SQIpUtil.Notice(
								MyApplication.villageColumns.Id, 1, 5, 0, YID,
								0, 0);
						List<NoticeColumns> temp_wy = WYIpUtil.Notice(
								MyApplication.villageColumns.Id, 1, 5, 0, YID,
								0, 0);
						// A null from either source is skipped; an empty merge becomes null so
						// setNotice hides the banner.
						noticeLists = new ArrayList<NoticeColumns>();
						if (temp_sq != null) {
							noticeLists.addAll(temp_sq);
						}
						if (temp_wy != null) {
							noticeLists.addAll(temp_wy);
						}
						if (noticeLists.size() == 0) {
							noticeLists = null;
						} else {
							Collections.sort(noticeLists,
									new Comparator<NoticeColumns>() {

										@Override
										public int compare(
												NoticeColumns lhs,
												NoticeColumns rhs) {

											// Orders by ascending AddTime; equal times compare as
											// 0.
											return (lhs.AddTime == rhs.AddTime) ? 0
													: ((lhs.AddTime > rhs.AddTime) ? 1
															: -1);
										}
									});
						}

						setNotice();
					}
				}).start();
			} else {
				final android.app.Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, R.string.net_not_connect,
									Toast.LENGTH_SHORT).show();
							loadingStop();
							scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							scroll.onRefreshComplete();
						}
					});
				}
			}

		} else {
			final android.app.Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingStop();
						scroll.onRefreshComplete();
					}
				});
			}
		}
	}

	// 消息列表页码
	private int page = 1;

	/**
	 * page is read when the thread starts. Page 1 replaces the list, possibly with null; a later
	 * page is appended. If page 2 returns null, page returns to 1, a "no data" toast shows and the
	 * loaded list stays.
	 */
	private void setNetMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MessageColumns> temp = SQIpUtil.SYXX(page, 10,
						MyApplication.villageColumns.Id, YID);
				if (page == 1) {
					// 重置页
					messageLists = temp;
				} else {
					// 添加页
					if (temp != null && messageLists != null) {
						// A new list is built instead of adding to the one the current adapter was
						// given; setMessage then binds a fresh adapter to it.
						messageLists = new ArrayList<MessageColumns>(messageLists);
						messageLists.addAll(temp);
					} else {
						page--;
						final android.app.Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(activity, R.string.nodata,
											Toast.LENGTH_SHORT).show();

								}
							});
						}
					}
				}
				// Called on every path so the refresh gesture always completes.
				setMessage();
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		initWidget();
		setOnListener();
		// Without a selected village nothing loads until onVillageChange.
		if (MyApplication.villageColumns != null) {
			loadingStart();
			setData();
		}

		// A new rotation thread starts on each onActivityCreated. It loops until it is
		// interrupted in onDestroy and is paused by flag.
		bannerThread = new Thread(new BannerRun());
		bannerThread.start();// 切换广告banner
	}

	// 隐藏时暂停banner轮播
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Pauses banner rotation while hidden and resumes it when shown.
		flag = !hidden;
	};

	@Override
	public void onScrollTop() {
		scroll.scrollTo(0, 0);
	}

	// 控制banner线程
	private boolean flag = true;

	private Thread bannerThread;

	/**
	 * Every 3 s, unless paused, with no adapter yet, or while the indicator reports isScroll(),
	 * moves the notice pager one page forward and wraps to 0 after the last, e.g. with 5 notices
	 * count is 4 and item 4 goes to 0.
	 */
	private class BannerRun implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// The interrupt from onDestroy ends the loop here.
					return;
				}
				if (!flag) {
					continue;
				}

				if (tempNoticeAdap != null && mIndicator != null
						&& noticeViewPager != null) {
					if (mIndicator.isScroll()) {
						continue;
					}
					int count = tempNoticeAdap.getCount() - 1;
					android.app.Activity activity = getActivity();
					if (activity != null) {
						if (noticeViewPager.getCurrentItem() >= count) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									noticeViewPager.setCurrentItem(0);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									noticeViewPager
											.setCurrentItem(noticeViewPager
													.getCurrentItem() + 1);
								}
							});
						}
					}
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		// Pauses rotation and ends the rotation thread.
		flag = false;
		if (bannerThread != null) {
			bannerThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(int scrollY) {

		// True once the content has scrolled down from the top; false at the top.
		if (scrollY > 0) {
			scrollShow.scrollshow(true);
		} else {
			scrollShow.scrollshow(false);
		}
	}

	public void setScrollShow(ScrollShow mscrollShow) {
		scrollShow = mscrollShow;
	}

	@Override
	public void onClick(View v) {
		// Only the "more" button for notices is handled here.
		switch (v.getId()) {
		case R.id.ggmore:
			// 跳转公告列表
			startActivity(new Intent(getActivity(), NoticeListActivity.class));
			break;
		}
	}

	@SuppressLint("NewApi")
	ViewTreeObserver.OnGlobalLayoutListener gl = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			// Removing itself makes the listener one-shot; below API 16 the older method name is
			// used.
			if (Build.VERSION.SDK_INT < 16) {
				scro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				scro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			// width1 is 0 if no menu has been bound yet, so the right arrow starts hidden.
			if ((scro.getWidth()) < width1) {
				right.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Hides every section and disables pulling so stale data is not shown or paged, then resets
	 * paging and reloads for the new village.
	 */
	@Override
	public void onVillageChange(VillageColumns villageColumns) {
		gridView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.GONE);
		noticeViewPager.setVisibility(View.INVISIBLE);
		mIndicator.setVisibility(View.INVISIBLE);
		// 禁用下拉刷新和上拉加载
		scroll.setMode(PullToRefreshBase.Mode.DISABLED);
		page = 1;
		left.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		loadingStart();
		setData();
	}

}

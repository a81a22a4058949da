/*
 * Builds the community home screen: an auto-rotating banner pager, ten fixed image tiles and a
 * menu grid, each of which opens a web page or a feature screen. onActivityCreated resolves the
 * user's YID, prepares three fallback menu entries, wires the views and starts the banner thread.
 * The menu itself is fetched on a worker thread by setData and handed to setLocal, which posts the
 * grid update to the UI thread. The hosting MainActivity calls onVillageChange to hide the grid
 * and fetch the menu again, and onDestroyView stops the banner thread.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.MainActivity.VillageChange;
import cn.callatro.jmk.activity.SecKillActivity;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.activity.ZhongzhengActivity;
import cn.callatro.jmk.activity.function.HuodongActivity;
import cn.callatro.jmk.activity.function.MarketActivity;
import cn.callatro.jmk.activity.function.OtherActivity;
import cn.callatro.jmk.adapter.SQBannerAdapter;
import cn.callatro.jmk.adapter.SQMenuAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.Banne;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.KFUtils;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyScrollView;
import cn.callatro.jmk.views.banner.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/*
 * 社区
 */

public class SQFragment extends BaseFragment implements VillageChange, OnClickListener {
	/**
	 * Targets for img_1 to img_10 in order, indexed by onClick. Entries 0 to 2 and 5 to 9 carry a
	 * %s that String.format fills with YID; entries 3 and 4 end in an open HXID= parameter, so YID
	 * is appended by concatenation instead, and urls[4] is also reused by the first banner.
	 */
	public static final String[] urls = {"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList.html?HXID=%s&wxId=358&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList.html?HXID=%s&wxId=360&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList.html?HXID=%s&wxId=357&agentId=1",
		"http://203.0.113.20:42777/%E5%8D%8E%E5%A4%8F%E9%93%B6%E8%A1%8C%E5%BE%AE%E7%BD%91%E7%AB%99/list.html?HXID=",
		"http://203.0.113.20:42777/%E5%8D%8E%E5%A4%8F%E9%93%B6%E8%A1%8C%E5%BE%AE%E7%BD%91%E7%AB%99/activity.html?HXID=",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList_2.html?HXID=%s&wxId=352&typeId=12&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList.html?HXID=%s&wxId=359&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList_2.html?HXID=%s&wxId=352&typeId=16&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList_2.html?HXID=%s&wxId=352&typeId=13&agentId=1",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/PList_2.html?HXID=%s&wxId=352&typeId=14&agentId=1"};

	/**
	 * Addresses shared by the fallback menu and the banners, kept in step index by index with
	 * tempnames and tempPic. Entry 0 has no format specifier, so formatting it returns it
	 * unchanged, which lets the grid click handler match it exactly; entries 1 and 2 take YID.
	 */
	public static final String[] tempurls={"http://203.0.113.20:42777/list/list03.html",
		"http://203.0.113.10:42900/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/TList.html?hxId=%s&wxId=352&agentId=1",
		"http://203.0.113.10:42900/Mobile/External/Index?hxid=%s&aid=1"
		};

	private ViewPager noticeViewPager;
	CirclePageIndicator mIndicator;
	SQBannerAdapter sqBannerAdapter;
	ImageLoader loader;

	private ImageButton imagebutton;
	MyScrollView scrollView;
	private GridView gridView;
	SQMenuAdapter adapter;
	List<MenuColumns> menuLists;
	private List<MenuColumns> templists;
	/**
	 * Labels and icons for the fallback entries; the loop in onActivityCreated reads tempnames,
	 * tempPic and tempurls with one index, so all three arrays need the same length.
	 */
	String[] tempnames={"特供","年货","周边商户"};
	int[] tempPic={R.drawable.menu_06,R.drawable.menu_07,R.drawable.menu_08};
	/**
	 * Checked by the banner thread on each tick; while false the pager stays on its current page.
	 */
	private boolean bannerEnabled = true;
	private Thread bannerThread;

	public SQFragment() {
		loader = new ImageLoader(getActivity());
	}

	public SQFragment(ImageLoader loader) {
		this.loader = loader;
	}

	/**
	 * Activity captured in onAttach and used by setLocal to post grid updates to the UI thread.
	 */
	private Activity instance;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
		// Registers this fragment with MainActivity so that it can call onVillageChange.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnvillageChange2(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sq, container, false);
	}

	/**
	 * Account identifier placed in the page addresses; empty when neither the logged-in user nor
	 * stored preferences provide one.
	 */
	private String YID = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (MyApplication.user != null && MyApplication.user.yid != null) {
			YID = MyApplication.user.yid;
		} else {
			// Falls back to the value saved under YId, defaulting to an empty string.
			YID = SharedPreferencesUtils.getSharedPreferences(getActivity()).getString("YId", "");
		}
		templists=new ArrayList<MenuColumns>();
		// Each fallback entry gets Mark -1, which the grid click handler treats as a web link
		// whose address is in Name.
		for (int i = 0; i < tempnames.length; i++) {
			MenuColumns item=new MenuColumns();
			item.Mark=-1;
			item.ShowName=tempnames[i];
			item.drawable=tempPic[i];
			item.Name=String.format(tempurls[i], YID);
			templists.add(item);
		}
		mIndicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
		noticeViewPager = (ViewPager) getView().findViewById(R.id.sy_gg);
		// Keeps the banner at a 134:53 width-to-height ratio; a 1080 px wide window gives 1080 *
		// 53 / 134 = 427 px, with integer division dropping the remainder.
		noticeViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Utils.getWindowWidth(getActivity()) * 53 / 134));

		imagebutton = (ImageButton) getView().findViewById(R.id.scroll_top);
		scrollView = (MyScrollView) getView().findViewById(R.id.scroll);
		// The scroll-to-top button hides itself after jumping back to the top.
		imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.scrollTo(0, 0);
				imagebutton.setVisibility(View.GONE);
			}
		});

		gridView = (GridView) getView().findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MenuColumns item = menuLists.get(position);
					// Mark selects the destination: -1 is a web link, 1 to 5 open feature screens
					// with the whole entry passed under UID, 6 starts KFUtils, and any other value
					// does nothing.
					switch (item.Mark) {
					case -1:
						// The first fallback address opens without the CAR flag; every other -1
						// entry reaches the launch below with CAR set to true.
						if (item.Name
								.equals(tempurls[0])) {
							startActivity(
									new Intent(
											getActivity(),
											WebActivity.class)
											.putExtra(
													"Url",
													item.Name));
							break;
						}
						startActivity(
								new Intent(
										getActivity(),
										WebActivity.class)
										.putExtra(
												"Url",
												item.Name)

												.putExtra(
														"CAR",
														true));
						break;
					case 1:
						startActivity(new Intent(getActivity(),HuodongActivity.class).putExtra("UID",item));
						break;
					case 2:
						startActivity(new Intent(getActivity(),OtherActivity.class).putExtra("UID",item));
						break;
					case 3:
						startActivity(new Intent(getActivity(),MarketActivity.class).putExtra("UID",item));
						break;
					case 4:
						startActivity(new Intent(getActivity(),ZhongzhengActivity.class).putExtra("UID",item));
						break;
					case 5:
						startActivity(new Intent(getActivity(),SecKillActivity.class).putExtra("UID",item));
						break;
					case 6:
						KFUtils.startKF(SQFragment.this);
						break;
					default:
						break;
					}
			}
		});
		// The menu is only fetched once a village is known; otherwise fetching waits for
		// onVillageChange.
		if (MyApplication.villageColumns != null) {
			loadingStart();
			setData();
		}
		// Four banners, each pairing a drawable with the page it opens; the banner thread steps
		// through them in this order.
		List<Banne> bannes = new ArrayList<Banne>();

		bannes.add(new Banne(R.drawable.b_4, urls[4]+YID));
		bannes.add(new Banne(R.drawable.b_7, String.format(tempurls[1],YID)));
		bannes.add(new Banne(R.drawable.b_10, tempurls[0]));
		bannes.add(new Banne(R.drawable.b_11, String.format(tempurls[2],YID)));

		sqBannerAdapter = new SQBannerAdapter(bannes);
		noticeViewPager.setAdapter(sqBannerAdapter);
		mIndicator.setViewPager(noticeViewPager);
		mIndicator.setVisibility(View.VISIBLE);
		noticeViewPager.setVisibility(View.VISIBLE);

		// Started once per onActivityCreated. Its loop exits when interrupted in onDestroyView.
		bannerThread = new Thread(new BannerRun());
		bannerThread.start();
		
		// All ten tiles share onClick, which picks the address by view id.
		getView().findViewById(R.id.img_1).setOnClickListener(this);
		getView().findViewById(R.id.img_2).setOnClickListener(this);
		getView().findViewById(R.id.img_3).setOnClickListener(this);
		getView().findViewById(R.id.img_4).setOnClickListener(this);
		getView().findViewById(R.id.img_5).setOnClickListener(this);
		getView().findViewById(R.id.img_6).setOnClickListener(this);
		getView().findViewById(R.id.img_7).setOnClickListener(this);
		getView().findViewById(R.id.img_8).setOnClickListener(this);
		getView().findViewById(R.id.img_9).setOnClickListener(this);
		getView().findViewById(R.id.img_10).setOnClickListener(this);
		
	}

	/**
	 * With a connection, the menu for the current village is fetched off the UI thread and passed
	 * to setLocal; without one, the fallback entries fill the grid at once.
	 */
	private void setData() {
		if (Utils.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// menuLists is replaced here on the worker thread; setLocal then decides on
					// the UI thread whether to keep it.
					menuLists = SQIpUtil.MENU(MyApplication.villageColumns.Id, 2);
					setLocal();
				}
			}).start();
		} else {
			loadingStop();
			menuLists = templists;
			adapter = new SQMenuAdapter(menuLists, loader);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the grid update through the attached activity; if none is attached, nothing is posted
	 * and the grid is left as it was.
	 */
	private void setLocal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					if (menuLists != null) {
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingStop();
								// A response is kept only when its first entry belongs to the
								// village now selected; an empty list, or one for another village,
								// is swapped for the fallback entries. For example, with village
								// Id 7 and a first entry whose VillageId is 5, the grid shows only
								// the three fallback entries.
								MenuColumns temp=menuLists.isEmpty()?null:menuLists.get(0);
								if (temp==null||temp.VillageId!=MyApplication.villageColumns
										.Id) {
									menuLists=templists;
									adapter = new SQMenuAdapter(menuLists, loader);
									gridView.setAdapter(adapter);
									gridView.setVisibility(View.VISIBLE);
									return;
								}
								// Fallback entries always come after the server entries. This
								// appends to the fetched list itself, only once.
								if (!menuLists.containsAll(templists)) {
									menuLists.addAll(templists);
								}
								adapter = new SQMenuAdapter(menuLists, loader);
								gridView.setAdapter(adapter);
								gridView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						// A null result from the fetch also leaves the grid with only the fallback
						// entries.
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingStop();
								menuLists=templists;
								adapter = new SQMenuAdapter(menuLists, loader);
								gridView.setAdapter(adapter);
								gridView.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		// Interrupting wakes the sleeping BannerRun with InterruptedException so that its run
		// returns; if the interrupt lands while it is awake, the set flag makes its next sleep
		// throw at once.
		if (bannerThread != null) {
			bannerThread.interrupt();
			bannerThread = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onVillageChange(VillageColumns villageColumns) {
		// Hides the old grid until setData rebuilds it; relies on gridView having been bound in
		// onActivityCreated.
		gridView.setVisibility(View.GONE);
		loadingStart();
		setData();
	}
	
	@Override
	public void onClick(View v) {
		// Stays empty for an id not listed below, and WebActivity is still started with it.
		String url="";
		switch (v.getId()) {
		case R.id.img_1:
			url=String.format(urls[0], YID);
			break;
		case R.id.img_2:
			url=String.format(urls[1], YID);
			break;
		case R.id.img_3:
			url=String.format(urls[2], YID);
			break;
		case R.id.img_4:
			url=urls[3]+YID;
			break;
		case R.id.img_5:
			url=urls[4]+YID;
			break;
		case R.id.img_6:
			url=String.format(urls[5], YID);
			break;
		case R.id.img_7:
			url=String.format(urls[6], YID);
			break;
		case R.id.img_8:
			url=String.format(urls[7], YID);
			break;
		case R.id.img_9:
			url=String.format(urls[8], YID);
			break;
		case R.id.img_10:
			url=String.format(urls[9], YID);
			break;
		default:
			break;
		}
		// Every tile page opens with CAR set to true.
		startActivity(new Intent(getActivity(), WebActivity.class).putExtra("Url", url).putExtra("CAR", true));
	}

	private class BannerRun implements Runnable {
		@Override
		public void run() {
			// Advances the banner every three seconds. A tick is skipped while any banner field is
			// unset, auto play is off, the indicator reports a scroll, or the fragment has no
			// activity.
			while (true) {
				try {
					// An interrupt ends the loop.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}

				if (bannerEnabled == false || sqBannerAdapter == null
						|| mIndicator == null || noticeViewPager == null) {
					continue;
				}

				if (mIndicator.isScroll()) {
					continue;
				}

				// Index of the last page. With the four banners this is 3, so from page 3 the
				// pager wraps to 0, and from pages 0 to 2 it moves one forward.
				int count = sqBannerAdapter.getCount() - 1;
				final Activity activity = getActivity();
				if (activity == null) {
					continue;
				}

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
							// Reads the current item again on the UI thread when the step runs.
							noticeViewPager.setCurrentItem(noticeViewPager
									.getCurrentItem() + 1);
						}
					});
				}
			}
		}
	}
}

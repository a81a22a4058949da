/*
 * Builds a page from a scroll view holding an icon grid, a banner pager with its indicator, a
 * product grid and a product list, all filled when the activity is created. Grid labels and
 * backgrounds come from paired resource arrays; the banner, grid and list data are locally built
 * placeholder items. When the page is shown it registers with MainActivity as the scroll-to-top
 * target and scroll-state listener, reports whether it is scrolled, and shows a popup pinned to
 * the top of the scroll view. Hiding it dismisses that popup.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.adapter.AJGridAdapter;
import cn.callatro.jmk.adapter.BannerFragmentAdapter;
import cn.callatro.jmk.adapter.LHGrid1Adapter;
import cn.callatro.jmk.adapter.LHListItemAdapter;
import cn.callatro.jmk.data.Banner;
import cn.callatro.jmk.data.LHCX;
import cn.callatro.jmk.data.LHListItem;
import cn.callatro.jmk.views.MyGridView;
import cn.callatro.jmk.views.MyListView;
import cn.callatro.jmk.views.MyScrollView;
import cn.callatro.jmk.views.MyViewPager;
import cn.callatro.jmk.views.banner.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LeHuoFragment extends Fragment implements MainActivity.ScrollTop,
		MyScrollView.OnScrollListener {

	private MyScrollView scroll;
	private Activity instance;
	private ScrollShow scrollShow;
	private MyViewPager viewPager;
	private MyGridView gridView;
	CirclePageIndicator mIndicator;
	BannerFragmentAdapter mAdapter;
	private MyGridView gridview1;
	private MyListView list;
	/**
	 * Set true when shown and false when hidden or destroyed; BannerRun only advances the pager
	 * while it is true.
	 */
	private boolean flag = true;
	private PopupWindow popupWindow;
	private View popView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lh, container, false);
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the popup from staying on screen after the view it was shown over
		// is gone.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		flag = false;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scroll = (MyScrollView) getView().findViewById(R.id.scroll);
		scroll.setOnScrollListener(this);
		viewPager = (MyViewPager) getView().findViewById(R.id.banner);
		gridView = (MyGridView) getView().findViewById(R.id.grid);
		mIndicator = (CirclePageIndicator) getView()
				.findViewById(R.id.indicator);
		gridview1 = (MyGridView) getView().findViewById(R.id.grid1);
		list = (MyListView) getView().findViewById(R.id.list);

		String[] name = getResources().getStringArray(R.array.lh_grid_name);
		// One background per label, matched by index; an entry that is not a resource id yields 0.
		int[] background = new int[name.length];
		TypedArray ta = getResources().obtainTypedArray(R.array.lh_grid_bg);
		for (int i = 0; i < name.length; i++) {
			background[i] = ta.getResourceId(i, 0);
		}
		// TypedArray is a pooled object and must be recycled once its values have been copied out.
		ta.recycle();
		AJGridAdapter ajGridAdapter = new AJGridAdapter(getActivity(), name,
				background);
		gridView.setAdapter(ajGridAdapter);

		List<Banner> banners = new ArrayList<Banner>();
		// Five empty Banner objects give the pager five pages.
		for (int i = 0; i < 5; i++) {
			Banner banner = new Banner();
			banners.add(banner);
		}
		mAdapter = new BannerFragmentAdapter(getFragmentManager(), banners);
		viewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(viewPager);

		List<LHCX> lists = new ArrayList<LHCX>();
		for (int i = 0; i < 6; i++) {
			LHCX lhcx = new LHCX();
			lhcx.des = "商品描述" + i;
			lhcx.name = "商品名称" + i;
			lists.add(lhcx);
		}
		LHGrid1Adapter lhGrid1Adapter = new LHGrid1Adapter(getActivity(), lists);
		gridview1.setAdapter(lhGrid1Adapter);

		List<LHListItem> list1s = new ArrayList<LHListItem>();
		for (int i = 0; i < 3; i++) {
			LHListItem lhcx = new LHListItem();
			lhcx.des = "商品描述" + i;
			lhcx.name = "商品名称" + i;
			// Prices come out as "0元", "50元" and "100元" for i = 0, 1, 2.
			lhcx.price = i * 50 + "元";
			list1s.add(lhcx);
		}
		LHListItemAdapter lhGrid1Adapter1 = new LHListItemAdapter(getActivity(),
				list1s);
		list.setAdapter(lhGrid1Adapter1);

		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_build, null);
		// Full width, height from a dimension resource; false makes it non-focusable. The popup is
		// created but not shown until onHiddenChanged(false).
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.pop_height), false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.instance = activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		flag = !hidden;
		// The instanceof check keeps the casts below from failing under any other host activity.
		if (!hidden && instance != null && instance instanceof MainActivity) {
			// 把当前Fragment的引用传给MainActivity
			((MainActivity) instance).setScrollTop(this);
			// This is the only place scrollShow is assigned, so onScroll depends on the page
			// having been shown this way first.
			setScrollShow((MainActivity) instance);

			// Reports the current position right away, since no scroll event may come: scrollY 0
			// means "at top", so scrollshow(false).
			if (scroll.getScrollY() == 0) {
				scrollShow.scrollshow(false);
			} else {
				scrollShow.scrollshow(true);
			}
		}

		if (!hidden) {
			// popupWindow is created in onActivityCreated, so this branch needs that to have run
			// already.
			popupWindow.showAtLocation((View) getView().findViewById(R.id.scroll), Gravity.TOP, 0, 0);
		} else {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onScrollTop() {
		scroll.scrollTo(0, 0);
	}

	@Override
	public void onScroll(int scrollY) {
		// Any offset above 0 counts as scrolled, and exactly 0 as back at the top.
		if (scrollY > 0) {
			scrollShow.scrollshow(true);
		} else {
			scrollShow.scrollshow(false);
		}
	}

	public void setScrollShow(ScrollShow mscrollShow) {
		this.scrollShow = mscrollShow;
	}

	private class BannerRun implements Runnable {
		@Override
		public void run() {
			// Loops forever with a five-second pause between checks.
			while (true) {
				try {
					Thread.sleep(5 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag && mAdapter != null && mIndicator != null
						&& viewPager != null) {
					// Skips this tick while the indicator reports a drag in progress.
					if (mIndicator.isScroll()) {
						// 如果广告正在被拖动,暂停播放
					} else {
						// count is the last index: with five banners it is 4, so from item 4 the
						// pager wraps to 0, otherwise it moves forward by one.
						int count = mAdapter.getCount() - 1;
						if (viewPager.getCurrentItem() >= count) {
							// setCurrentItem must run on the UI thread, hence the post from this
							// background loop.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									viewPager.setCurrentItem(0);
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									viewPager.setCurrentItem(viewPager
											.getCurrentItem() + 1);
								}
							});
						}
					}
				}
			}
		}
	}
}

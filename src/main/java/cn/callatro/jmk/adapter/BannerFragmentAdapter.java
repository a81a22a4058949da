/*
 * Turns a list of Banner objects into pager pages, building a fresh BannerFragment for each
 * position on demand. As a FragmentStatePagerAdapter, it destroys pages far from the current one
 * and saves their state instead of keeping them in memory.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.callatro.jmk.data.Banner;
import cn.callatro.jmk.fragments.BannerFragment;
import cn.callatro.jmk.views.banner.IconPagerAdapter;

import java.util.List;

/**
 * Banner pager of the LeHuo tab: one BannerFragment per banner.
 */
public class BannerFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	List<Banner> banners;

	public BannerFragmentAdapter(FragmentManager fm, List<Banner> banners) {
		super(fm);
		this.banners = banners;
	}

	@Override
	public Fragment getItem(int position) {
		return BannerFragment.newInstance(banners.get(position));
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public int getIconResId(int index) {
		// Returns 0 for every index, so the page indicator gets no icon resource.
		return 0;
	}
}

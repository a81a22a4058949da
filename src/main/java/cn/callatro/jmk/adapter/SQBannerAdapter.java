/*
 * Pages a list of Banne items, creating a BannerView the first time each position is shown and
 * caching it in arrays. Later visits reuse the cached view, refresh its data and add it back to
 * the pager. The list's size must therefore stay the same after construction.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callatro.jmk.data.Banne;
import cn.callatro.jmk.views.BannerView;

import java.util.List;

/**
 * Pager of local banners; each page's BannerView is kept and reused, like NoticeAdap.
 */
public class SQBannerAdapter extends PagerAdapter {

	BannerView arrays[];
	List<Banne> bannes;

	public SQBannerAdapter(List<Banne> bannes) {
		super();
		this.bannes = bannes;
		// Sized once from the list; a list that grows later would index past this array.
		arrays = new BannerView[bannes.size()];
	}

	@Override
	public int getCount() {
		return bannes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	/**
	 * Removes the cached view from the pager but keeps it in arrays, so the same object is added
	 * back when the page returns.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(arrays[position]);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (arrays[position] == null) {
			arrays[position] = new BannerView(container.getContext());
		}
		arrays[position].setData(bannes.get(position));
		((ViewPager) container).addView(arrays[position]);
		return arrays[position];
	}

}

/*
 * Feeds a pager with one NoticeFragment per notice record. getItem builds a new fragment on every
 * call, and the fragment-state pager base class decides when fragments are created or dropped.
 * getIconResId returns 0 for every page. The list must be non-null, because getCount reads its
 * size.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.fragments.NoticeFragment;
import cn.callatro.jmk.views.banner.IconPagerAdapter;

import java.util.List;

public class NoticeAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter{

	List<NoticeColumns> gongGaos;
	
	public NoticeAdapter(FragmentManager fm, List<NoticeColumns> gongGaos) {
		super(fm);
		this.gongGaos=gongGaos;
	}

	@Override
	public Fragment getItem(int position) {
		return new NoticeFragment(gongGaos.get(position));
	}

	@Override
	public int getCount() {
		return gongGaos.size();
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}

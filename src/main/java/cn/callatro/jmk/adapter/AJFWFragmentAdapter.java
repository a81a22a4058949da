/*
 * Pages over a list of AJFW records, one AJFWFragment per entry. getItem builds a fresh fragment
 * for the page's position, and the page count follows the size of the list held by reference.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.callatro.jmk.data.AJFW;
import cn.callatro.jmk.fragments.AJFWFragment;

import java.util.List;

public class AJFWFragmentAdapter extends FragmentPagerAdapter{

	private List<AJFW> lists;

	public AJFWFragmentAdapter(FragmentManager fm, List<AJFW> lists) {
		super(fm);
		this.lists = lists;
		
	}

	@Override
	public Fragment getItem(int position) {
		return new AJFWFragment(lists.get(position));
	}

	@Override
	public int getCount() {
		return lists.size();
	}
	
}

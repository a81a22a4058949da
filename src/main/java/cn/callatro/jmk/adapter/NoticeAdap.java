/*
 * Pages notice records in a ViewPager, creating one NoticeView per position only when it is first
 * needed and caching it in an array sized to the list. A revisited page reuses its cached view and
 * only has its data set again. Pages are added to and removed from the pager container directly,
 * and each view is also its page's key object.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.views.NoticeView;

import java.util.List;

public class NoticeAdap extends PagerAdapter{
	
	NoticeView arrays[];
	List<NoticeColumns> gongGaos;
	
	public NoticeAdap(List<NoticeColumns> gongGaos) {
		super();
		this.gongGaos = gongGaos;
		if(gongGaos!=null){
			arrays=new NoticeView[gongGaos.size()];
		} else {
			// With a null list getCount returns 0, so the pager asks for no pages and this array
			// is not read.
			arrays=new NoticeView[10];
		}
	}

	@Override
	public int getCount() {
		return gongGaos == null ? 0 : gongGaos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(arrays[position]);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if(arrays[position]==null){
			NoticeView item=new NoticeView(container.getContext());
			arrays[position]=item;
		}
		arrays[position].setData(gongGaos.get(position));
		((ViewPager) container).addView(arrays[position]);
		return arrays[position];
	}

}

/*
 * Pages through images listed in a JSON array string, creating one GoodPicFragment per position
 * and handing it that position, the whole string and the shared loader.
 */
package cn.callatro.jmk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.fragments.GoodPicFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodPicAdapter extends FragmentStatePagerAdapter {
	String array;
	ImageLoader loader;

	public GoodPicAdapter(FragmentManager fm, String array, ImageLoader loader) {
		super(fm);
		this.array = array;
		this.loader = loader;
	}

	@Override
	public Fragment getItem(int position) {
		return new GoodPicFragment(position, array, loader);
	}

	@Override
	public int getCount() {
		int length = 0;
		try {
			length = new JSONArray(array).length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}

}

/*
 * Displays VillageColumns rows as the city and village name joined by two spaces, in a layout
 * chosen by the caller. ArrayAdapter holds the list and supplies getCount and getItem; only
 * getView is replaced.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.VillageColumns;

import java.util.List;

/**
 * Rows of "更换小区": the bound and recently visited villages, city and name.
 */
public class GHXQAdapter extends ArrayAdapter<VillageColumns> {

	LayoutInflater inflater;
	/**
	 * A caller-supplied layout that must contain a TextView with id name, or findViewById returns
	 * null and setText fails.
	 */
	int resource;

	public GHXQAdapter(Context context, int resource, List<VillageColumns> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		// Example: city "A" and village "B" show as "A  B".
		VillageColumns item = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.ZCity + "  " + item.VName);
		return convertView;
	}
}

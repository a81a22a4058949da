/*
 * Feeds a grid from two parallel arrays: name gives the cell count and labels, and bg gives the
 * icon background at the same index. getView reuses recycled cells through a ViewHolder stored as
 * the view's tag, so each cell's child views are looked up only once.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;

/**
 * Menu grid of the AnJu and LeHuo tabs: one cell per name, on the background of the same index.
 */
public class AJGridAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's context and reused for every cell inflation.
	 */
	LayoutInflater inflater;
	String[] name;
	/**
	 * Must be at least as long as name: getCount uses name.length only, so a shorter bg throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	int[] bg;

	public AJGridAdapter(Context context, String[] name, int[] bg) {
		inflater = LayoutInflater.from(context);
		this.name = name;
		this.bg = bg;
	}

	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_aj_grid, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets the drawable as the view's background rather than its image source, so it fills the
		// ImageView's bounds.
		holder.icon.setBackgroundResource(bg[position]);
		holder.name.setText(name[position]);
		return convertView;
	}

	public class ViewHolder {
		ImageView icon;
		TextView name;
	}
}

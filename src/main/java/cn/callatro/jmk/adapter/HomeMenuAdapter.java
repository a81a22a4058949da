/*
 * Fills a menu grid or list from MenuColumns, one icon and ShowName per cell, with each item's Id
 * as its row id. The constructor takes no Context, so the inflater and icon size are read lazily
 * from the first parent passed to getView.
 */
package cn.callatro.jmk.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.utils.IpUtil;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {

	List<MenuColumns> lists;
	int iconSize = 0;
	ImageLoader loader;

	public HomeMenuAdapter(List<MenuColumns> lists, ImageLoader loader) {
		this.lists = lists;
		this.loader = loader;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cellHolder;
		MenuColumns item = lists.get(position);
		// Created on the first getView call and reused afterwards.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(parent.getContext());
		}
		if (iconSize == 0) {
			iconSize = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.home_icon_wh);
		}
		// Only a fresh view gets a new holder; a recycled view already carries one in its tag.
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView = mInflater.inflate(R.layout.home_menu_item, null);
			cellHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			cellHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}
		// The icon path is SQ_API with Icon1 appended directly; empty text or the literal "null"
		// counts as no icon.
		if (!TextUtils.isEmpty(item.Icon1) && !"null".equals(item.Icon1)) {
			String path = IpUtil.SQ_API + item.Icon1;
			cellHolder.ivIcon.setTag(path);
			loader.DisplayImage(path, cellHolder.ivIcon, false);
		} else {
			// The tag and drawable are cleared so a recycled cell does not keep the previous
			// item's icon.
			cellHolder.ivIcon.setTag(null);
			cellHolder.ivIcon.setImageDrawable(null);
		}
		cellHolder.tvTitle.setText(item.ShowName);
		return convertView;
	}

	private LayoutInflater mInflater;

	public class CellHolder {
		ImageView ivIcon;
		TextView tvTitle;
	}

}

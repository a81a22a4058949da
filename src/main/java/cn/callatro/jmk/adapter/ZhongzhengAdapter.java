/*
 * Shows rows with a picture and a title. The picture URL is built from IpUtil.SQ_API and the
 * ImgLoad.ashx handler, with width and height of 500 and the item's MediaId as gurl. It is loaded
 * through the shared ImageLoader with network fetching allowed. Views are kept in a ViewHolder in
 * each row's tag, and the inflater is made from the first parent's context.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.ZhongZhengColumns;
import cn.callatro.jmk.utils.IpUtil;

import java.util.List;

/**
 * Zhongzheng items: picture and title, the same row SYListAdapter shows for Mark 4.
 */
public class ZhongzhengAdapter extends BaseAdapter {

	List<ZhongZhengColumns> lists;
	ImageLoader loader;
	LayoutInflater inflater;

	public ZhongzhengAdapter(List<ZhongZhengColumns> lists, ImageLoader loader) {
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
		// Created on first use because the constructor receives no Context.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_zhongzheng, parent, false);
			holder.media = (ImageView) convertView.findViewById(R.id.pic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZhongZhengColumns item = lists.get(position);
		holder.title.setText(item.Title);
		// For example, MediaId "abc" gives SQ_API + "/Common/ImgLoad.ashx?w=500&h=500&gurl=abc".
		String path = String.format(IpUtil.SQ_API
				+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 500, 500, item.MediaId);
		holder.media.setTag(path);
		// When a recycled view is asked for another URL, ImageLoader's record of the last URL for
		// each view stops the older load from showing in it.
		loader.DisplayImage(path, holder.media, false);
		return convertView;
	}

	public class ViewHolder {
		public ImageView media;
		public TextView title;
	}
}

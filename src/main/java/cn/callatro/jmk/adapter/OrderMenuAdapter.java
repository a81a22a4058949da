/*
 * Shows menu entries as icon-and-title cells inflated from R.layout.adapter_order_menu, reusing
 * cells through a CellHolder kept in each view's tag. An entry with Mark -1 shows a local drawable
 * resource. Any other entry loads Icon1, appended to IpUtil.SQ_API, through the shared
 * ImageLoader.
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

public class OrderMenuAdapter extends BaseAdapter {

	List<MenuColumns> lists;
	
	ImageLoader loader;
	
	public OrderMenuAdapter(List<MenuColumns> lists,ImageLoader loader) {
		super();
		this.lists = lists;
		this.loader=loader;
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

	private LayoutInflater mInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuColumns item = lists.get(position);
		// The inflater is created from the parent's context on the first getView call, since the
		// constructor takes no Context.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(parent.getContext());
		}
		CellHolder cellHolder;
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView =  mInflater.inflate(R.layout.adapter_order_menu, null);
			cellHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			cellHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder)convertView.getTag();
		}
		// Mark -1 means item.drawable is a resource id, so no network load is made.
		if(item.Mark == -1){
			cellHolder.ivIcon.setImageResource(item.drawable);
		}else{
			// Icon1 is a path joined directly to IpUtil.SQ_API. An empty value or the text "null"
			// clears the icon instead, so a recycled cell does not show another entry's picture.
			if ((!TextUtils.isEmpty(item.Icon1))&&(!"null".equals(item.Icon1))) {
				String path = IpUtil.SQ_API+ item.Icon1;
				loader.DisplayImage(path, cellHolder.ivIcon,  false);
			} else {
				cellHolder.ivIcon.setImageDrawable(null);
			}
		}
		cellHolder.tvTitle.setText(item.ShowName);
		return convertView;
	}
	public class CellHolder {
		ImageView ivIcon;
		TextView tvTitle;
	}
}

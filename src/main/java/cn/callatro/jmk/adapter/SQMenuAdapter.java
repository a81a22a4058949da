/*
 * Shows menu entries as icon-and-title cells from R.layout.adapter_sq_menu, keeping each cell's
 * views in a CellHolder in its tag so scrolling reuses them. Entries with Mark -1 use the resource
 * id in item.drawable. Other entries have their Icon1 path appended to IpUtil.SQ_API and loaded
 * through the shared ImageLoader.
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

public class SQMenuAdapter extends BaseAdapter {

	List<MenuColumns> lists;
	
	ImageLoader loader;
	
	public SQMenuAdapter(List<MenuColumns> lists,ImageLoader loader) {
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
		if (mInflater == null) {
			// The inflater comes from the parent's context, created once on the first bind and
			// kept after that.
			mInflater = LayoutInflater.from(parent.getContext());
		}
		CellHolder cellHolder;
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView =  mInflater.inflate(R.layout.adapter_sq_menu, null);
			cellHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			cellHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder)convertView.getTag();
		}
		// A Mark of -1 means the icon is bundled as a resource, so the loader is skipped.
		if(item.Mark == -1){
			cellHolder.ivIcon.setImageResource(item.drawable);
		}else{
			// Icon1 counts as missing when it is empty or the literal "null". The icon is then
			// cleared so a reused cell does not keep an earlier image.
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

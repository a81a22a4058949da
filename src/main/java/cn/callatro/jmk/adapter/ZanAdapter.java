/*
 * Binds AllZanColumns entries to rows that show a name, an avatar, a relative time and content
 * text, plus a badge beside the name when IsRenZheng is 1. Rows are inflated once and reused
 * through a ViewHolder kept as the view tag. Each avatar is requested from the shared ImageLoader
 * with a URL sized by the dimension read in the constructor.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.AllZanColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;

import java.util.List;

public class ZanAdapter extends BaseAdapter {

	List<AllZanColumns> lists;
	LayoutInflater inflater;
	ImageLoader loader;
	int avatar;
	Context context;

	public ZanAdapter(Context context, List<AllZanColumns> lists, ImageLoader loader) {
		this.lists = lists;
		this.loader = loader;
		this.context=context;
		// Pixel size of avatar_wh, used as both the width and the height in the avatar URL.
		avatar = context.getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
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
		return (long) lists.get(position).Id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Created lazily from the parent's context on the first bind.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_zan, parent, false);
			holder.zanAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.zanName = (TextView) convertView.findViewById(R.id.name2);
			holder.zanTime = (TextView) convertView.findViewById(R.id.time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each text field is set in both branches, so a recycled row never keeps text from the
		// entry it showed before.
		AllZanColumns item = lists.get(position);
		// 点赞的人
		if (!TextUtils.isEmpty(item.LoveName)) {
			holder.zanName.setText(item.LoveName);
		} else {
			holder.zanName.setText("");
		}
		// 头像
		if (item.LoveAvatar > 0) {
			// Builds the URL from the base address constant, with w and h set to the avatar size
			// and mediaid set to the avatar id. For example, size 96 and id 42 give
			// "...?w=96&h=96&mediaid=42".
			String avatarString = String.format(IpUtil.YH_API + "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar,
					avatar, item.LoveAvatar);
			loader.DisplayImage(avatarString, holder.zanAvatar, false);
		} else {
			// An id of 0 or below gets an empty URL instead of a request for that id.
			loader.DisplayImage("", holder.zanAvatar, false);
		}
		// 时间
		holder.zanTime.setText(DateUtils.getTimeDisplay(item.AddTime, context,
				false));
		// 动态
		if (!TextUtils.isEmpty(item.MContent)) {
			holder.content.setText(item.MContent);
		} else {
			holder.content.setText("");
		}
		// setRZ is called in both branches, with 0 in place of the drawable when IsRenZheng is not
		// 1, so every bound row passes through it.
		if(item.IsRenZheng==1){
			RenZhengUtils.setRZ(holder.zanName, R.drawable.renzheng);
		}
		else{
			RenZhengUtils.setRZ(holder.zanName, 0);
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView zanAvatar;
		public TextView zanName;
		public TextView zanTime;
		public TextView content;
	}
}

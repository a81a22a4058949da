/*
 * Binds Trace entries to timeline rows inflated from adapter_gz, showing status, candidate
 * details, message, time and an avatar loaded through the ImageLoader. Row 0 is styled apart from
 * the others. setLoader must be called before rows are drawn, because getView uses the loader on
 * every call.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.Trace;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.views.ImageCircleView;

import java.util.List;

public class GZAdapter extends ArrayAdapter<Trace> {
	/**
	 * Caches the row's child views and is stored as the row's tag, so findViewById runs once per
	 * inflated view.
	 */
	public static class ViewHolder {
		public View view1;
		public ImageView dot;
		public TextView state;
		public TextView up, time;
		public TextView down;
		public ImageCircleView avatar;
	}

	LayoutInflater inflater;

	ImageLoader loader;

	/**
	 * Pixel size from wybx_avatar, sent as both width and height in the avatar URL.
	 */
	int avatar;

	public GZAdapter(Context context, int resource, List<Trace> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		avatar = context.getResources().getDimensionPixelOffset(R.dimen.wybx_avatar);
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_gz, parent, false);
		}
		// The holder is read from the tag, not tied to the null check above, so a recycled view
		// that has no tag still gets one.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.up = (TextView) convertView.findViewById(R.id.up);
			holder.down = (TextView) convertView.findViewById(R.id.bottom);
			holder.avatar = (ImageCircleView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		}
		Trace item = getItem(position);
		// Both branches set all three flags, because a recycled view may still carry row 0's
		// settings.
		if (position == 0) {
			holder.view1.setVisibility(View.INVISIBLE);
			holder.state.setSelected(true);
			holder.dot.setEnabled(true);
		} else {
			holder.view1.setVisibility(View.VISIBLE);
			holder.state.setSelected(false);
			holder.dot.setEnabled(false);
		}
		holder.state.setText(item.status);
		holder.up.setText(item.candidateName + "-" + item.candidatePost + "　" + item.candidatePhone);
		holder.down.setText(item.message);
		holder.time.setText(item.time);
		if (!TextUtils.isEmpty(item.avatar) && !"null".equals(item.avatar)) {
			// With avatar 96 this gives WY_API + "/Common/ImgLoad.ashx?w=96&h=96&gurl=" +
			// item.avatar, with the path inserted unencoded.
			String avatarString = String.format(IpUtil.WY_API + "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", avatar, avatar, item.avatar);

			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else {
			loader.DisplayImage("", holder.avatar, false);
		}
		return convertView;
	}
}

/*
 * Binds WYTSHistory entries to rows in the same way as WYHistoryAdapter, using its own layout and
 * its own label for state 3. Each row shows time, state, avatar, address, content, and the
 * assigned person's name and phone. setLoader must be called before binding, since getView uses
 * the loader for every row. Rows with someone assigned get a dial action that opens the number
 * through a tel: URI.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.WYTSHistory;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.views.ImageCircleView;

import java.util.List;

public class WYTSAdapter extends ArrayAdapter<WYTSHistory>
{

	ImageLoader loader;
	LayoutInflater inflater;
	/**
	 * Pixel size read from a dimension resource and sent as both the w and h query values.
	 */
	int avatar;

	public WYTSAdapter(Context context, int resource,
			List<WYTSHistory> objects)
	{
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		avatar = context.getResources().getDimensionPixelOffset(
				R.dimen.wybx_avatar);
	}

	public void setLoader(ImageLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_ts_history, parent,
					false);
		}
		// A missing tag marks a freshly inflated view, which gets its holder built and stored
		// once.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null)
		{
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.dail = (TextView) convertView.findViewById(R.id.dail);
			holder.avatar = (ImageCircleView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(holder);
		}
		final WYTSHistory item = getItem(position);
		holder.time.setText(item.time);
		// States 1 to 4 map directly to labels; state 5 chooses finished or cancelled by type, so
		// type must be non-null for that state. Other states or types keep whatever text a
		// recycled row had.
		switch (item.state)
		{
		case 1:
			holder.state.setText("待确认");
			break;
		case 2:
			holder.state.setText("待派工");
			break;
		case 3:
			holder.state.setText("待处理");
			break;
		case 4:
			holder.state.setText("待回访");
			break;
		case 5:
			if (item.type.equals("finish"))
			{
				holder.state.setText("已完成");
			} else if (item.type.equals("cancel"))
			{
				holder.state.setText("已取消");
			}
			break;
		}
		// Empty values and the literal text "null" both count as no avatar.
		if (!TextUtils.isEmpty(item.avatar) && !"null".equals(item.avatar))
		{
			String avatarString = String.format(IpUtil.WY_API
					+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", avatar, avatar,
					item.avatar);
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else
		{
			loader.DisplayImage("", holder.avatar, false);
		}
		holder.address.setText(item.address);
		holder.content.setText(item.content);
		// A blank or "null" candidateUser means no one is assigned: the row then shows "暂无",
		// clears the phone and hides the dial action and the avatar.
		if (!TextUtils.isEmpty(item.candidateUser) && !"null".equals(item.candidateUser))
		{
			holder.name.setText(item.name + "-" + item.zhiwu);
			holder.tel.setText(item.tel);
			holder.dail.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
		} else
		{
			holder.dail.setVisibility(View.GONE);
			holder.name.setText("暂无");
			holder.tel.setText("");
			holder.avatar.setVisibility(View.GONE);
		}
		// Rebuilt per bind so the tel: URI uses this row's current item.
		holder.dail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ item.tel));
				v.getContext().startActivity(i);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView time;
		public TextView state;
		public TextView address;
		public TextView content;
		public ImageCircleView avatar;
		public TextView name;
		public TextView tel;
		public TextView dail;
	}
}

/*
 * Binds WYHistory entries to rows: time, a state label, an avatar, address, content, and the
 * assigned person's name and phone. The ImageLoader has to be supplied through setLoader before
 * rows are bound, because getView calls it for every row. When someone is assigned, the row shows
 * a dial action that opens the stored number through a tel: URI; otherwise the name reads "暂无" and
 * both the dial action and the avatar are hidden.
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
import cn.callatro.jmk.data.WYHistory;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.views.ImageCircleView;

import java.util.List;

public class WYHistoryAdapter extends ArrayAdapter<WYHistory>
{

	ImageLoader loader;
	LayoutInflater inflater;
	/**
	 * Avatar size in pixels from a dimension resource, used as both w and h in the image URL.
	 */
	int avatar;

	public WYHistoryAdapter(Context context, int resource,
			List<WYHistory> objects)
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
			convertView = inflater.inflate(R.layout.adapter_history, parent,
					false);
		}
		// The holder is found through the view tag, so it is built once for each newly inflated
		// view, which has no tag yet.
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
		final WYHistory item = getItem(position);
		holder.time.setText(item.time);
		// States 1 to 4 map straight to labels; state 5 picks the finished or cancelled label by
		// type, which must be non-null there because equals is called on it. Any other state or
		// type leaves a recycled row's earlier text.
		switch (item.state)
		{
		case 1:
			holder.state.setText("待确认");
			break;
		case 2:
			holder.state.setText("待派工");
			break;
		case 3:
			holder.state.setText("待维修");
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
		// The literal text "null" counts as no avatar, the same as an empty value.
		if (!TextUtils.isEmpty(item.avatar) && !"null".equals(item.avatar))
		{
			String avatarString = String.format(IpUtil.WY_API
					+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", avatar, avatar,
					item.avatar);
			// The built URL is also kept as the view's tag before the loader is called.
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else
		{
			loader.DisplayImage("", holder.avatar, false);
		}
		holder.address.setText(item.address);
		holder.content.setText(item.content);
		// Someone counts as assigned only when candidateUser is non-empty and not the text "null";
		// the name line then reads name and zhiwu joined by a dash.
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
		// Set again on every bind, so the click dials the current item's tel and not a recycled
		// row's.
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

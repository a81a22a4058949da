/*
 * Lists ZhuHu entries with name, phone, an identity label and an avatar. Each row has a button
 * that reports its position through the QingChu callback. The identity given to the constructor
 * decides whether that button is visible. The callback is attached later with setQingChu and
 * checked for null at click time. Rows are reused through a ViewHolder kept as the view tag, and
 * avatars load through the shared ImageLoader.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.ZhuHu;
import cn.callatro.jmk.utils.IpUtil;

import java.util.List;

public class ZhuHuAdapter extends BaseAdapter {
	/**
	 * 房屋信息相关监听器
	 */
	public interface QingChu {
		/**
		 * Receives the list position of the row whose button was clicked.
		 */
		void onQingChu(int position);
	}

	List<ZhuHu> lists;
	Context context;
	LayoutInflater inflater;
	ImageLoader loader;
	int avatar;
	private QingChu qingchu = null;
	/**
	 * Only the value 1 shows the button on rows; any other value hides it.
	 */
	private int identity;

	public ZhuHuAdapter(Context context, List<ZhuHu> lists, int identity, ImageLoader loader) {
		this.lists = lists;
		this.context = context;
		this.loader = loader;
		inflater = LayoutInflater.from(context);
		this.identity = identity;
		// Pixel size of avatar_big_wh, used for both w and h in the avatar URL.
		avatar = context.getResources().getDimensionPixelOffset(R.dimen.avatar_big_wh);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ZhuHu item = lists.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.aj_zh_list_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.qingchu = (Button) convertView.findViewById(R.id.qingchu);
			holder.shenfen = (TextView) convertView.findViewById(R.id.shenfen);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			// Visibility is set only when a row is first inflated. That is enough because identity
			// does not change after construction.
			if (identity == 1) {
				holder.qingchu.setVisibility(View.VISIBLE);
			} else {
				holder.qingchu.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.CustomerName);
		holder.phone.setText(item.CustomerPhone);

		// Values 1, 2 and 3 each map to a fixed label. Any other value clears the text, so a
		// recycled row drops its old label.
		switch (item.CustomerIdentity) {
		case 1:
			holder.shenfen.setText("业主");
			break;
		case 2:
			holder.shenfen.setText("租户");
			break;
		case 3:
			holder.shenfen.setText("家人");
			break;
		default:
			holder.shenfen.setText("");
			break;
		}
		// A new listener is attached on every bind so that the captured position matches the entry
		// now shown, not the one the view was first built for.
		holder.qingchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before setQingChu is called do nothing.
				if (qingchu != null) {
					qingchu.onQingChu(position);
				}
			}
		});

		if (item.Avatar > 0) {
			String avatarString = String.format(IpUtil.YH_API + "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar,
					avatar, item.Avatar);
			// The URL is stored as the ImageView's tag only when an avatar id above 0 exists.
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else {
			loader.DisplayImage("", holder.avatar, false);
		}
		return convertView;
	}

	public void setQingChu(QingChu listener) {
		this.qingchu = listener;
	}

	public class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView phone;
		TextView shenfen;
		Button qingchu;
	}
}

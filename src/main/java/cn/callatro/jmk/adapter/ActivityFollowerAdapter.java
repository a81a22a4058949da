/*
 * Binds a list of activity followers to rows showing the avatar, the name with a verified badge,
 * the phone number, a dial button and a chat link. Context, inflater and avatar size are taken
 * lazily from the first parent passed to getView. Rows reuse a ViewHolder kept in the view tag.
 * Dial opens the phone dialer and chat opens ChatActivity for that follower.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.ActivityFollowColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.Utils;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.List;

public class ActivityFollowerAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	
	/**
	 * Avatar edge in pixels; 0 means it has not yet been read from the dimension resource.
	 */
	int wh = 0;

	List<ActivityFollowColumns> lists;

	ImageLoader loader;
	
	public ActivityFollowerAdapter(List<ActivityFollowColumns> lists, ImageLoader loader) {
		super();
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
		// The row id is the follower's Id field.
		return lists.get(position).Id;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(context == null){
			context = parent.getContext();
		}
		if(inflater == null){
			inflater = LayoutInflater.from(context);
		}
		// Read once, and the same size is requested for width and height; for example, 96 with
		// Avatar 123 gives w=96&h=96&mediaid=123.
		if(wh == 0){
			wh = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar);
		}
		final ActivityFollowColumns item = lists.get(position);
		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_activity_follower, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.dial = (Button) convertView.findViewById(R.id.boda);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.chatto = (TextView)convertView.findViewById(R.id.chatto);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.Name);
		
		// Only 1 shows the badge; any other value sets 0, clearing the drawable a recycled row may
		// still carry.
		if(item.IsRenZheng == 1){
			RenZhengUtils.setRZ(holder.name, R.drawable.renzheng);
		}else{
			RenZhengUtils.setRZ(holder.name, 0);
		}
		
		holder.tel.setText(item.Phone);

		if(item.Avatar > 0){
			String avatarString = String.format(IpUtil.YH_API+"/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", wh, wh, item.Avatar);
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		}else{
			// Entries with no positive avatar id pass an empty URL to the loader and leave the
			// view tag unchanged.
			loader.DisplayImage("", holder.avatar, false);
		}
		
		holder.avatar.setVisibility(View.VISIBLE);
		
		// The phone text and the dial button both hide unless Utils.isMobileNO accepts the number.
		if(Utils.isMobileNO(item.Phone)){
			holder.tel.setVisibility(View.VISIBLE);
			holder.dial.setVisibility(View.VISIBLE);
		}else{
			holder.tel.setVisibility(View.GONE);
			holder.dial.setVisibility(View.GONE);
		}
		
		// Listeners are set on every bind because rows are recycled; each closure captures this
		// position's item.
		holder.dial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+item.Phone));
					context.startActivity(intent);
				}catch(Exception e)
				{
					e.printStackTrace();
					// Any exception from starting the dialer is caught and reported with a toast
					// instead of propagating.
					Toast.makeText(context, "未找到拨号程序", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.chatto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat screen gets the follower's YId in lower case, the name, and the avatar
				// id as a string.
				context.startActivity(new Intent(context,ChatActivity.class)
				.putExtra("userId", item.YId.toLowerCase())
				.putExtra("nickName", item.Name).putExtra("mediaId", item.Avatar+""));
			}
		});
		
		return convertView;
	}
	
	
	public class ViewHolder{
		public ImageView avatar;
		public TextView name;
		public TextView tel;
		public Button dial;
		public TextView chatto;
	}
}

/*
 * Shows message records as list rows with author name, avatar, time, content, comment and like
 * counts, and zero, one or a grid of images read from each record's ImgList JSON array. Each row's
 * views are kept in a ViewHolder stored in the row's tag and reused when the row is recycled. Taps
 * on the content, the comment count or blank grid space open OtherDetailActivity with the shared
 * messageColumns, whose SourceId is first overwritten with the tapped record's. A like tap changes
 * the record at once, sends the change on a background thread, then saves it through
 * MessageOtherManager or undoes it on the UI thread. getFilter narrows the shown list from a
 * snapshot taken when the adapter is built.
 */
package cn.callatro.jmk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ImageActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageOtherColumns;
import cn.callatro.jmk.data.db.MessageOtherManager;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyGridView;
import cn.callatro.jmk.views.MyGridView.OnTouchBlankPositionListener;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageOtherListAdapter extends BaseAdapter implements Filterable {
	LayoutInflater inflater;
	Context context;
	List<MessageOtherColumns> lists;
	ImageLoader loader;
	MessageOtherManager manager;
	MessageColumns messageColumns;
	/**
	 * Current user's id. An empty value hides the chat button on every row, and filter type 1
	 * compares each record's CreateYid with it.
	 */
	String yid;
	/**
	 * Pixel size from R.dimen.avatar_wh, used as both width and height in the avatar URL.
	 */
	int avatar;

	/**
	 * 原始数据
	 */
	List<MessageOtherColumns> mOriginalNames;

	public MessageOtherListAdapter(Context context,
			List<MessageOtherColumns> lists, MessageColumns messageColumns,
			String yid,ImageLoader loader) {
		super();
		this.context = context;
		this.yid=yid;
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.loader = loader;
		manager = MessageOtherManager.getInstance(context);
		this.messageColumns = messageColumns;
		// Filtering always reads this copy, so records added to the caller's list after
		// construction do not show up in filter results.
		mOriginalNames = new ArrayList<MessageOtherColumns>(lists);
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
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageOtherColumns item = lists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.list_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.list_item_name);
			holder.bottom_linear=(LinearLayout) convertView.findViewById(R.id.bottom_linear);
			holder.time = (TextView) convertView
					.findViewById(R.id.list_item_time);
			
			holder.content = (TextView) convertView
					.findViewById(R.id.list_item_content);
			holder.pic = (MyGridView) convertView
					.findViewById(R.id.list_item_pic);
			holder.pl = (TextView) convertView.findViewById(R.id.list_item_pl);
			holder.zan = (TextView) convertView
					.findViewById(R.id.list_item_zan);
			holder.cy = (TextView) convertView
					.findViewById(R.id.list_item_cy);
			holder.view_space = convertView.findViewById(R.id.view_space);
			holder.view_edge = convertView.findViewById(R.id.view_edge);
			holder.view_space2=convertView.findViewById(R.id.view_space2);
			holder.one_pic = (ImageView)convertView.findViewById(R.id.one_pic);
			// Set only when the row is first inflated, because every row uses the same text color.
			holder.content.setTextColor(context.getResources().getColor(R.color.black_new));
			holder.chatto=(TextView) convertView.findViewById(R.id.chatto);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Runs on every bind, recycled rows included, so the separator views are hidden and the
		// content is refreshed each time.
		createFromType(2, holder, item);
		// The holder's listener makes a tap on empty grid space act as a tap on the content.
		holder.pic.setOnTouchBlankPositionListener(holder.listener);
		
		holder.time.setText(DateUtils.getTimeDisplay(item.AddTime, context,
				false));
		holder.pl.setText(item.CommontCount + "");
		if (!TextUtils.isEmpty(item.CreateName)) {
			holder.name.setText(item.CreateName);
		} else {
			holder.name.setText("");
		}
		// Example: with avatar 96 and CreateAvatar 123 the URL ends "?w=96&h=96&mediaid=123" after
		// IpUtil.YH_API. An id of 0 or less passes an empty URL instead.
		if(item.CreateAvatar>0){
			String avatarString = String.format(IpUtil.YH_API+"/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar,
					avatar, item.CreateAvatar);
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar,
					false);
		}else {
			loader.DisplayImage("", holder.avatar,
					false);
		}
		
		// The badge drawable is set on both paths, so a reused row never keeps the previous
		// record's setting.
		if(item.IsRenZheng==1){
			RenZhengUtils.setRZ(holder.name, R.drawable.renzheng);
		}else{
			RenZhengUtils.setRZ(holder.name, 0);
		}
		// The chat button shows only for other users' records. CreateYid must be non-null whenever
		// yid is non-empty, because equals is called on it.
		if(!TextUtils.isEmpty(yid)){
			if(item.CreateYid.equals(yid)){
				holder.chatto.setVisibility(View.GONE);
			}else {
				holder.chatto.setVisibility(View.VISIBLE);
			}
		}else {
			holder.chatto.setVisibility(View.GONE);
		}
		holder.chatto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat screen gets the author's id in lower case, their name, and the avatar
				// media id as a string.
				context.startActivity(new Intent(context,
						ChatActivity.class)
						.putExtra(
								"userId",
								item.CreateYid
										.toLowerCase())
						.putExtra("nickName",
								item.CreateName).putExtra("mediaId", item.CreateAvatar+""));
			}
		});
		holder.zan.setText(item.LoveCount + "");
		// A final copy of the holder, so the click listener below can use it.
		final ViewHolder zanHolder = holder;
		holder.zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state changes before the request. Example: IsLove 0 with LoveCount 5 becomes
				// IsLove 1 with LoveCount 6 straight away.
				if (Utils.isConnected()) {
					// 先改变状态
					if (item.IsLove == 1) {
						item.IsLove = 0;
						item.LoveCount--;
					} else {
						item.LoveCount++;
						item.IsLove = 1;
					}
					// Only this row's view is updated here. The end of getView sets the selected
					// state from IsLove again on the next bind.
					zanHolder.zan.setSelected(!zanHolder.zan.isSelected());
					zanHolder.zan.setText(item.LoveCount + "");
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// A result of 0 or more counts as success. The new IsLove value is
							// sent together with the record's SourceId and author, the shared
							// TypeId, and the current user.
							if (SQIpUtil
									.MessageOperation(item.SourceId,
											item.CreateYid,
											messageColumns.TypeId,
											yid, 0,
											item.IsLove) >= 0) {
								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Runs on the UI thread and saves the changed record
												// locally, but only after the server accepts the
												// change.
												manager.updateOne(item);
											}
										});
							} else {
								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// 请求失败，把状态改回去
												if (item.IsLove == 1) {
													item.IsLove = 0;
													item.LoveCount--;
												} else {
													item.LoveCount++;
													item.IsLove = 1;
												}
												MessageOtherListAdapter.this.notifyDataSetChanged();
												// 并提示用户
												Toast.makeText(context, "操作失败",
														Toast.LENGTH_SHORT).show();
											}
										});
							}
						}
					}).start();
				} else {
					// When offline the record is left unchanged and only a message is shown.
					Toast.makeText(context,
							R.string.net_not_connect,
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		holder.pl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// messageColumns is shared by all rows, so each tap overwrites SourceId before
				// sending it as the "UID" extra.
				messageColumns.SourceId=item.SourceId;
				context.startActivity(new Intent(context,
						OtherDetailActivity.class).putExtra("UID",
								messageColumns).putExtra("flag", true));
			}
		});
		
		holder.content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				messageColumns.SourceId=item.SourceId;
				context.startActivity(new Intent(context, OtherDetailActivity.class)
						.putExtra("UID", messageColumns)
						.putExtra("flag", true));
			}
		});
		
		// These listeners are cleared on every bind so a recycled row does not keep them. They are
		// set again only when there are two or more images.
		holder.time.setOnClickListener(null);
		holder.time.setClickable(false);
		holder.bottom_linear.setOnClickListener(null);
		holder.bottom_linear.setClickable(false);
		// A null value, an empty string or the literal text "null" means the record has no images.
		if (TextUtils.isEmpty(item.ImgList) || item.ImgList.equals("null")) {
			holder.one_pic.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
		} else {
			try {
				final JSONArray array = new JSONArray(item.ImgList);
				int length = array.length();
				if (length == 0) {
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.GONE);
				}else if (length == 1) {
					holder.one_pic.setVisibility(View.VISIBLE);
					holder.pic.setVisibility(View.GONE);
					String path = String.format(IpUtil.SQ_API
							+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 100,
							100, array.optString(0));
					holder.one_pic.setTag(path);
					loader.DisplayImage(path, holder.one_pic, false);
					holder.one_pic.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i=new Intent(context, ImageActivity.class);
							i.putExtra("image", array.optString(0));
							context.startActivity(i);
						}
					});
				} else{
					// Two or more images: a new ItemPicAdapter fills a three-column grid, and taps
					// on the time or the bottom bar are passed on to the content.
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.VISIBLE);
					ItemPicAdapter adapter = new ItemPicAdapter(context,
							array, loader);
					holder.pic.setNumColumns(3);
					holder.pic.setAdapter(adapter);
					//前面的线的点击事件
					holder.time.setOnClickListener(holder.onclick);
					holder.bottom_linear.setOnClickListener(holder.onclick);
				}
			} catch (JSONException e) {
				// JSON that cannot be parsed hides both image views, the same as having no images.
				e.printStackTrace();
				holder.one_pic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
			}
		}

		
		// Sets the like state from the record on every bind, which also corrects the state left by
		// the optimistic toggle above.
		if (item.IsLove == 1) {
			holder.zan.setSelected(true);
		} else {
			holder.zan.setSelected(false);
		}

		return convertView;
	}
	
	/**
	 * Holds one row's views. Both listeners pass taps on to content.performClick, so the content's
	 * detail-screen handler is reused.
	 */
	private class ViewHolder {
		public ImageView avatar, one_pic;
		public TextView name;
		public LinearLayout bottom_linear;
		public TextView time;
		public TextView content, chatto;// 内容
		public MyGridView pic;// 图片
		public TextView pl, zan, cy;// 点赞 评论 
		public View view_space, view_edge,view_space2;

		public ViewHolder() {

		}
		
		public OnTouchBlankPositionListener listener=new OnTouchBlankPositionListener() {
			
			@Override
			public boolean onTouchBlankPosition() {
				if(content!=null){
					content.performClick();
				}
				return true;
			}
		};
		public OnClickListener onclick=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(content!=null){
					content.performClick();
				}
			}
		};
	}
	
	/**
	 * 隐藏分隔和参与视图，并显示内容
	 * 
	 * @param type
	 * @param holder
	 * @param item
	 */
	public void createFromType(int type, ViewHolder holder,
			MessageOtherColumns item) {
		// INVISIBLE hides these views but keeps their space in the layout, which GONE would not.
		holder.view_edge.setVisibility(View.INVISIBLE);
		holder.view_space.setVisibility(View.INVISIBLE);
		holder.cy.setVisibility(View.INVISIBLE);
		holder.view_space2.setVisibility(View.INVISIBLE);
		holder.content.setText(item.Content);
	}

	@Override
	public Filter getFilter() {
		// Returns a new Filter on each call. The constraint must be numeric text because it goes
		// through Integer.parseInt.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The shown list is replaced by the result, so getCount, getItem and getLists then
				// work on the filtered records.
				lists = (List<MessageOtherColumns>) results.values;
				notifyDataSetChanged();

			}

			/**
			 * 在后台线程中执行过滤
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// 筛选所得数据
				ArrayList<MessageOtherColumns> FilteredArrayNames = new ArrayList<MessageOtherColumns>();
				// 判断是否为空,如果为空则重新赋值
				if (mOriginalNames == null) {
					mOriginalNames = new ArrayList<MessageOtherColumns>(lists);
				}
				// 判断是否为空或字符长度0
				if (constraint == null || constraint.length() == 0) {
					results.count = mOriginalNames.size();
					// An empty constraint returns the snapshot itself, so lists then points at
					// mOriginalNames.
					results.values = mOriginalNames;
				} else {// 根据搜索过滤数据
					int type = Integer.parseInt(constraint.toString());
					final int N = mOriginalNames.size();
					MessageOtherColumns dataNames = null;
					switch (type) {
					// Type 0 keeps records with IsShow 1 and IsReview 0. Type 1 keeps the current
					// user's records. Any other number gives an empty list.
					case 0:// 审核时不返回数据
						for (int i = 0; i < N; i++) {
							dataNames = mOriginalNames.get(i);
							if(dataNames.IsShow==1&&dataNames.IsReview==0){
							    FilteredArrayNames.add(dataNames);
							}
						}
						break;
					case 1:// 我的
						for (int i = 0; i < N; i++) {
							dataNames = mOriginalNames.get(i);
							if (dataNames.CreateYid
									.equals(yid)) {
								FilteredArrayNames.add(dataNames);
							}
						}
						break;
					default:
						break;
					}
					results.count = FilteredArrayNames.size();
					results.values = FilteredArrayNames;
				}
				return results;
			}
			
		};
		return filter;
	}

	/**
	 * After filtering this is the filtered list, not the list passed to the constructor.
	 */
	public List<MessageOtherColumns> getLists() {
		return lists;
	}

	
}

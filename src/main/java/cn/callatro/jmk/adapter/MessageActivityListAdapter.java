/*
 * Shows MessageActivityColumns posts with author, avatar, time, bold-titled content, counts and up
 * to many images, and wires each row's actions. chatto opens a ChatActivity; zan flips IsLove and
 * LoveCount at once, sends the change on a background thread and undoes it on failure; pl and
 * content open ActivityDetailActivity after writing the item's SourceId into the shared
 * messageColumns. The Filter rebuilds lists from the mOriginalNames snapshot taken at
 * construction. context must be an Activity, since the zan handler casts it to post results back
 * to the main thread.
 */
package cn.callatro.jmk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.db.MessageActivityManager;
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

public class MessageActivityListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Besides the row's views, it holds two listeners that forward a tap to content, so blank grid
	 * space, time and the bottom bar act like tapping the content.
	 */
	private class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView time;
		public TextView content;
		public MyGridView pic;
		public TextView pl;
		public TextView zan;
		public View view_space, view_edge, view_space2;
		public TextView cy;
		public ImageView one_pic;
		public LinearLayout bottom_linear;
		public TextView chatto;
		/**
		 * Returns true in every case, whether or not content is set.
		 */
		public OnTouchBlankPositionListener listener = new OnTouchBlankPositionListener() {

			@Override
			public boolean onTouchBlankPosition() {
				if (content != null) {
					content.performClick();
				}
				return true;
			}
		};
		/**
		 * Attached to time and bottom_linear only when the multi-image grid is shown.
		 */
		public OnClickListener onclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (content != null) {
					content.performClick();
				}
			}
		};
	}

	LayoutInflater inflater;
	/**
	 * The list currently shown; publishResults replaces it, so getCount, getItem and getView
	 * always reflect the last filter.
	 */
	List<MessageActivityColumns> lists;
	/**
	 * A copy made with the ArrayList constructor, so items later added to the caller's list are
	 * not seen by the filter.
	 */
	List<MessageActivityColumns> mOriginalNames;
	ImageLoader loader;
	Context context;
	MessageActivityManager manager;
	/**
	 * Shared by every row: each detail launch overwrites its SourceId, and its TypeId is sent with
	 * MessageOperation.
	 */
	MessageColumns messageColumns;
	/**
	 * Compared with CreateYid to hide chatto and for filter type 1, and sent with
	 * MessageOperation.
	 */
	String yid;
	int avatar;

	public MessageActivityListAdapter(Context context, List<MessageActivityColumns> lists, MessageColumns messageColumns, String yid, ImageLoader loader) {
		this.context = context;
		this.yid = yid;
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.loader = loader;
		manager = MessageActivityManager.getInstance(context);
		this.messageColumns = messageColumns;
		mOriginalNames = new ArrayList<MessageActivityColumns>(lists);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageActivityColumns item = lists.get(position);
		final ViewHolder holder;
		// Views are looked up and content's color set only for a fresh view; recycled views reuse
		// the tag's holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.list_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.list_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.list_item_content);
			holder.pic = (MyGridView) convertView.findViewById(R.id.list_item_pic);
			holder.pl = (TextView) convertView.findViewById(R.id.list_item_pl);
			holder.zan = (TextView) convertView.findViewById(R.id.list_item_zan);
			holder.cy = (TextView) convertView.findViewById(R.id.list_item_cy);
			holder.view_space = convertView.findViewById(R.id.view_space);
			holder.view_edge = convertView.findViewById(R.id.view_edge);
			holder.view_space2 = convertView.findViewById(R.id.view_space2);
			holder.one_pic = (ImageView) convertView.findViewById(R.id.one_pic);
			holder.bottom_linear = (LinearLayout) convertView.findViewById(R.id.bottom_linear);
			holder.content.setTextColor(context.getResources().getColor(R.color.black_new));
			holder.chatto = (TextView) convertView.findViewById(R.id.chatto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Always type 1, so content shows the bracketed bold title followed by the body.
		createFromType(1, holder, item);
		holder.pic.setOnTouchBlankPositionListener(holder.listener);
		holder.time.setText(DateUtils.getTimeDisplay(item.AddTime, context, false));
		holder.pl.setText("" + item.CommontCount);
		holder.zan.setText(item.LoveCount + "");
		if (!TextUtils.isEmpty(item.CreateName)) {
			holder.name.setText(item.CreateName);
		} else {
			holder.name.setText("");
		}
		// Passing 0 clears the renzheng drawable left on a recycled row.
		if (item.IsRenZheng == 1) {
			RenZhengUtils.setRZ(holder.name, R.drawable.renzheng);
		} else {
			RenZhengUtils.setRZ(holder.name, 0);
		}
		if (item.CreateAvatar > 0) {
			// With avatar 80 and CreateAvatar 123 this gives YH_API +
			// "/Common/ImgLoad.ashx?w=80&h=80&mediaid=123"; CreateAvatar of 0 or less means no
			// avatar.
			String avatarString = String.format(IpUtil.YH_API + "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar, avatar, item.CreateAvatar);
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else {
			loader.DisplayImage("", holder.avatar, false);
		}
		// chatto shows only when yid is non-empty and differs from CreateYid; CreateYid must be
		// non-null here.
		if (!TextUtils.isEmpty(yid)) {
			if (item.CreateYid.equals(yid)) {
				holder.chatto.setVisibility(View.GONE);
			} else {
				holder.chatto.setVisibility(View.VISIBLE);
			}
		} else {
			holder.chatto.setVisibility(View.GONE);
		}
		holder.chatto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user id is lowercased and the avatar id is passed as a string.
				context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId", item.CreateYid.toLowerCase()).putExtra("nickName", item.CreateName)
						.putExtra("mediaId", item.CreateAvatar + ""));
			}
		});
		holder.zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, a toast is shown and nothing changes.
				if (Utils.isConnected()) {
					// The toggle is applied before the server call: IsLove 0 and LoveCount 5
					// become 1 and 6 at once.
					if (item.IsLove == 1) {
						item.IsLove = 0;
						item.LoveCount--;
					} else {
						item.LoveCount++;
						item.IsLove = 1;
					}
					// Flipping the selected state stays in step with IsLove because the bind at
					// the end of getView set it from IsLove.
					holder.zan.setSelected(!holder.zan.isSelected());
					holder.zan.setText(item.LoveCount + "");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs off the main thread and sends the already toggled IsLove; a
							// result of 0 or more counts as success.
							long res = SQIpUtil.MessageOperation(item.SourceId, item.CreateYid, messageColumns.TypeId, yid, 0, item.IsLove);
							if (res >= 0) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The changed item is written to the local store only
										// after the server accepts it.
										manager.updateOne(item);
									}
								});
							} else {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Undoes the earlier toggle, so 1 and 6 return to 0 and 5.
										// notifyDataSetChanged redraws every row, since this
										// holder may now be bound to another item.
										if (item.IsLove == 1) {
											item.IsLove = 0;
											item.LoveCount--;
										} else {
											item.LoveCount++;
											item.IsLove = 1;
										}
										notifyDataSetChanged();
										Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				} else {
					Toast.makeText(context, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Overwrites the shared messageColumns before launching; the pl path also passes
				// flag true, the content path does not.
				messageColumns.SourceId = item.SourceId;
				context.startActivity(new Intent(context, ActivityDetailActivity.class).putExtra("UID", messageColumns).putExtra("flag", true));
			}
		});
		holder.content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageColumns.SourceId = item.SourceId;
				context.startActivity(new Intent(context, ActivityDetailActivity.class).putExtra("UID", messageColumns));
			}
		});

		// setOnClickListener makes a view clickable even with a null listener, so clickable is
		// reset afterwards. Both views get holder.onclick again only in the multi-image branch.
		holder.time.setOnClickListener(null);
		holder.time.setClickable(false);
		holder.bottom_linear.setOnClickListener(null);
		holder.bottom_linear.setClickable(false);
		// ImgList is JSON array text; empty text or the literal "null" hides both image views.
		if (!TextUtils.isEmpty(item.ImgList) && !item.ImgList.equals("null")) {
			try {
				final JSONArray array = new JSONArray(item.ImgList);
				int length = array.length();
				// 0 images hide both views, 1 shows one_pic requested at 100×100, and 2 or more
				// show a three-column grid.
				if (length == 0) {
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.GONE);
				} else if (length == 1) {
					holder.one_pic.setVisibility(View.VISIBLE);
					holder.pic.setVisibility(View.GONE);
					String path = String.format(IpUtil.SQ_API + "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 100, 100, array.optString(0));
					holder.one_pic.setTag(path);
					loader.DisplayImage(path, holder.one_pic, false);
					holder.one_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, ImageActivity.class);
							i.putExtra("image", array.optString(0));
							context.startActivity(i);
						}
					});
				} else {

					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.VISIBLE);
					// A new ItemPicAdapter is created on each bind for the current array.
					ItemPicAdapter adapter = new ItemPicAdapter(context, array, loader);
					holder.pic.setNumColumns(3);
					holder.pic.setAdapter(adapter);
					holder.time.setOnClickListener(holder.onclick);
					holder.bottom_linear.setOnClickListener(holder.onclick);
				}
			} catch (JSONException e) {
				// Unparsable ImgList hides both image views, the same as empty.
				e.printStackTrace();
				holder.one_pic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
			}
		} else {
			holder.one_pic.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
		}

		// Sets the selected state from IsLove on every bind, which the zan handler then flips.
		if (item.IsLove == 1) {
			holder.zan.setSelected(true);
		} else {
			holder.zan.setSelected(false);
		}
		return convertView;
	}

	/**
	 * @param type
	 *            1 标题加粗后接内容，2、3 只显示内容
	 */
	public void createFromType(int type, ViewHolder holder, MessageActivityColumns item) {
		// The four decoration views are hidden, keeping their space, whatever the type; types
		// other than 1, 2 and 3 leave content unchanged.
		holder.view_edge.setVisibility(View.INVISIBLE);
		holder.view_space.setVisibility(View.INVISIBLE);
		holder.cy.setVisibility(View.INVISIBLE);
		holder.view_space2.setVisibility(View.INVISIBLE);
		switch (type) {
		case 1:

			// For Title "T" and Content "C" the text is "【T】 C", and the bold span runs from 0 to
			// Title.length()+2 = 3, covering both brackets.
			SpannableString sp = new SpannableString("【" + item.Title + "】 " + item.Content);
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0, item.Title.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.content.setText(sp);
			break;
		case 2:
		case 3:
			holder.content.setText(item.Content);
			break;
		}
	}

	/**
	 * Each call returns a new Filter; Android runs performFiltering on a worker thread and
	 * publishResults on the main thread.
	 */
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<MessageActivityColumns> FilteredArrayNames = new ArrayList<MessageActivityColumns>();

				// Rebuilds the snapshot from the current lists if it is ever null.
				if (mOriginalNames == null) {
					mOriginalNames = new ArrayList<MessageActivityColumns>(lists);
				}
				// With no constraint, the snapshot list object itself is returned.
				if (constraint == null || constraint.length() == 0) {
					// 没有筛选条件
					results.count = mOriginalNames.size();
					results.values = mOriginalNames;
				} else {
					// The constraint must be an integer string. 0 keeps IsShow 1, IsReview 0 and
					// Status not 3; 1 keeps rows whose CreateYid equals yid; 2 keeps IsPart 1. Any
					// other number gives an empty list.
					int type = Integer.parseInt(constraint.toString());
					switch (type) {
					case 0:
						// 系统推荐
						for (MessageActivityColumns dataNames : mOriginalNames) {
							if (dataNames.IsShow == 1 && dataNames.IsReview == 0 && dataNames.Status != 3) {
								FilteredArrayNames.add(dataNames);
							}
						}
						break;
					case 1:
						// 我的活动
						for (MessageActivityColumns dataNames : mOriginalNames) {
							if (dataNames.CreateYid.equals(yid)) {
								FilteredArrayNames.add(dataNames);
							}
						}

						break;
					case 2:
						// 已加入活动
						for (MessageActivityColumns dataNames : mOriginalNames) {
							if (dataNames.IsPart == 1) {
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

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// After an empty constraint, lists and mOriginalNames become the same object.
				lists = (List<MessageActivityColumns>) results.values; // has
																		// the
																		// filtered
																		// values
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}
		};
		return filter;
	}

	/**
	 * Returns the current, possibly filtered, list itself rather than a copy.
	 */
	public List<MessageActivityColumns> getLists() {
		return lists;
	}
}

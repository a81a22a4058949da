/*
 * Binds a list of MessageColumns records into home-feed rows with two layouts: a banner row (title
 * plus one image) for Mark 4, and a post row for every other Mark (avatar, name, time, styled
 * content, images, reply and like counts). getView inflates a row or reuses one through a
 * ViewHolder stored as the view's tag, then rebinds it from the item at that position. Recycled
 * rows still hold the previous item's state, so visibility, listeners and selection are set on
 * each pass. Click listeners open chat, detail or image screens. The like button changes the item
 * at once, sends the change on a background thread, and reverts it on the UI thread if that call
 * returns a negative value.
 */
package cn.callatro.jmk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ImageActivity;
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyGridView;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页下列表
 * 
 */
public class SYListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<MessageColumns> lists;
	ImageLoader loader;
	/**
	 * Id of the current user. When empty, the chat button is hidden and avatar and name taps fall
	 * through to the content tap.
	 */
	String yid;
	/**
	 * Pixel sizes read once in the constructor: wh is the requested width and height for a single
	 * post image, and avatar the size for the poster's avatar. Both values go into the image URLs.
	 */
	int wh, avatar;

	/**
	 * The context is cast to Activity when a like request fails, so it must be an Activity.
	 */
	public SYListAdapter(Context context, List<MessageColumns> lists, String yid, ImageLoader loader) {
		this.yid = yid;
		this.loader = loader;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		wh = context.getResources().getDimensionPixelOffset(R.dimen.pic_one_wh);
		avatar = context.getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. The other methods index lists directly and assume it is
		// non-null.
		return lists == null ? 0 : lists.size();
	}

	/**
	 * 1：活动 2其他 3二手市场 4重要公告
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns (0 and 1), or recycled
		// rows could get the wrong layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Mark 4 maps to type 0 (banner layout). Every other Mark, including values outside 1–4,
		// maps to type 1 (post layout).
		int Mark = lists.get(position).Mark;
		switch (Mark) {
		case 4:
			return 0;
		default:
			return 1;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageColumns item = lists.get(position);
		ViewHolder holder = null;

		// The holder only fills the views of the layout it inflated, so a banner holder has null
		// post fields. This works because the list recycles rows only within the same view type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.adapter_zhongzheng, parent, false);
				holder.media = (ImageView) convertView.findViewById(R.id.pic);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				break;
			default:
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
				// Content text is made white once at creation. createFromType later recolors
				// everything after the type badge with a span, so only the badge keeps this color.
				holder.content.setTextColor(context.getResources().getColor(android.R.color.white));
				holder.chatto = (TextView) convertView.findViewById(R.id.chatto);
				break;
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		switch (item.Mark) {
		case 1:
		case 2:
		case 3:
			createFromType(item.Mark, holder, item);
			// Taps on empty grid cells are forwarded to the content click through the holder's
			// listener.
			holder.pic.setOnTouchBlankPositionListener(holder.listener);
			holder.time.setText(DateUtils.getTimeDisplay(item.PublishTime, context, false));

			holder.pl.setText(item.ReplyCount + "");
			holder.zan.setText(item.ZanCount + "");
			if (!TextUtils.isEmpty(item.CreateName)) {
				holder.name.setText(item.CreateName);
			} else {
				holder.name.setText("");
			}
			// The chat button and chat-on-tap appear only when a user id is set and the post
			// belongs to someone else. The ids are compared case-sensitively, but the chat screen
			// receives the poster id lowercased.
			if (!TextUtils.isEmpty(yid)) {
				if (!item.CreateYid.equals(yid)) {
					holder.chatto.setVisibility(View.VISIBLE);
					holder.avatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(yid) && !item.CreateYid.equals(yid)) {
								context.startActivity(
										new Intent(context, ChatActivity.class)
												.putExtra("userId", item.CreateYid.toLowerCase()));
							}
						}
					});
					holder.name.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(yid) && !item.CreateYid.equals(yid)) {
								context.startActivity(
										new Intent(context, ChatActivity.class)
												.putExtra("userId", item.CreateYid.toLowerCase()));
							}
						}
					});
				} else {
					holder.chatto.setVisibility(View.GONE);
					// holder.onclick performs a click on content, so avatar and name taps open the
					// detail screen instead of chat.
					holder.avatar.setOnClickListener(holder.onclick);
					holder.name.setOnClickListener(holder.onclick);
				}
			} else {
				holder.avatar.setOnClickListener(holder.onclick);
				holder.name.setOnClickListener(holder.onclick);
				holder.chatto.setVisibility(View.GONE);
			}
			if (item.IsRenZheng == 1) {
				RenZhengUtils.setRZ(holder.name, R.drawable.renzheng);
			} else {
				RenZhengUtils.setRZ(holder.name, 0);
			}
			holder.chatto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(
							new Intent(context, ChatActivity.class)
									.putExtra("userId", item.CreateYid.toLowerCase())
									.putExtra("nickName", item.CreateName)
									.putExtra("mediaId", item.CreateAvatar + ""));
				}
			});

			// Example: with avatar = 80 and CreateAvatar = 57, the query becomes
			// w=80&h=80&mediaid=57. An id of zero or less passes an empty URL rather than skipping
			// the call.
			if (item.CreateAvatar > 0) {
				String avatarString = String.format(IpUtil.YH_API
						+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
						avatar, avatar, item.CreateAvatar);
				holder.avatar.setTag(avatarString);
				loader.DisplayImage(avatarString, holder.avatar, false);
			} else {
				loader.DisplayImage("", holder.avatar, false);
			}

			// Final copy so the anonymous listener and runnables can capture the holder.
			final ViewHolder zanHolder = holder;

			holder.zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.isConnected()) {
						// Optimistic toggle: with ZanCount 5 and IsZan 0, the item becomes 6 and 1
						// before the server is asked. A second tap turns it back to 5 and 0.
						if (item.IsZan == 1) {
							item.IsZan = 0;
							item.ZanCount--;
						} else {
							item.ZanCount++;
							item.IsZan = 1;
						}
						zanHolder.zan.setSelected(!zanHolder.zan.isSelected());
						zanHolder.zan.setText(item.ZanCount + "");
						new Thread(new Runnable() {
							public void run() {
								// Sends the new IsZan state (0 or 1) for this message. Any
								// negative return is treated as failure.
								long temp = SQIpUtil.MessageOperation(item.SourceId, item.CreateYid, item.TypeId, yid, 0, item.IsZan);
								if (temp < 0) {
									((Activity) context).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Repeats the same toggle to undo the optimistic
											// change. notifyDataSetChanged redraws from the item,
											// because the captured holder may now show another
											// row.
											if (item.IsZan == 1) {
												item.IsZan = 0;
												item.ZanCount--;
											} else {
												item.ZanCount++;
												item.IsZan = 1;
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
			// Reply-count taps open the same detail screen as content taps, but also add
			// flag=true.
			holder.pl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (item.Mark) {
					case 1:
						context.startActivity(new Intent(context, ActivityDetailActivity.class).putExtra("UID", item).putExtra("flag", true));
						break;
					case 2:
						context.startActivity(new Intent(context, OtherDetailActivity.class).putExtra("UID", item).putExtra("flag", true));
						break;
					case 3:
						context.startActivity(new Intent(context, MarketDetailActivity.class).putExtra("UID", item).putExtra("flag", true));
						break;
					default:
						break;
					}
				}
			});
			holder.content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (item.Mark) {
					case 1:
						context.startActivity(new Intent(context, ActivityDetailActivity.class).putExtra("UID", item));
						break;
					case 2:
						context.startActivity(new Intent(context, OtherDetailActivity.class).putExtra("UID", item));
						break;
					case 3:
						context.startActivity(new Intent(context, MarketDetailActivity.class).putExtra("UID", item));
						break;
					default:
						break;
					}
				}
			});
			// Cleared on every bind because the multi-image branch gives these views listeners.
			// Setting a listener makes a view clickable, so clickable is also reset.
			holder.time.setOnClickListener(null);
			holder.time.setClickable(false);
			holder.bottom_linear.setOnClickListener(null);
			holder.bottom_linear.setClickable(false);
			// The literal string "null" is treated the same as an empty image list.
			if (TextUtils.isEmpty(item.ImgList) || item.ImgList.equals("null")) {
				holder.one_pic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
			} else {
				try {
					final JSONArray array = new JSONArray(item.ImgList);
					int length = array.length();
					String path;
					if (length == 0) {
						holder.one_pic.setVisibility(View.GONE);
						holder.pic.setVisibility(View.GONE);
					} else if (length == 1) {
						holder.one_pic.setVisibility(View.VISIBLE);
						holder.pic.setVisibility(View.GONE);
						// One image is shown alone, requested as a wh×wh square.
						path = String.format(IpUtil.SQ_API + "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", wh, wh, array.optString(0));
						holder.one_pic.setTag(path);
						loader.DisplayImage(path, holder.one_pic, false);
						holder.one_pic.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, ImageActivity.class);
								// The full-image screen receives the raw list entry, not the sized
								// URL.
								i.putExtra("image", array.optString(0));
								context.startActivity(i);
							}
						});
					} else {
						holder.one_pic.setVisibility(View.GONE);
						holder.pic.setVisibility(View.VISIBLE);

						// A fresh grid adapter is built on each bind and shown in three columns.
						ItemPicAdapter adapter = new ItemPicAdapter(context, array, loader);

						holder.pic.setNumColumns(3);
						holder.pic.setAdapter(adapter);
						// Only in the multi-image case do time and the bottom bar forward taps to
						// content.
						holder.time.setOnClickListener(holder.onclick);
						holder.bottom_linear.setOnClickListener(holder.onclick);
					}
				} catch (JSONException e) {
					// Malformed JSON hides both image views, so the row shows text only.
					e.printStackTrace();
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.GONE);
				}
			}
			// Like selection is restored from the item, because a recycled row keeps its old
			// selected state.
			if (item.IsZan == 1) {
				holder.zan.setSelected(true);
			} else {
				holder.zan.setSelected(false);
			}
			break;

		case 4:
			holder.title.setText(item.Title);
			// The banner image is cleared first, so an empty or unparseable list leaves no stale
			// picture. A found image is requested at a fixed 500×500.
			loader.DisplayImage("", holder.media, false);
			try {
				JSONArray array = new JSONArray(item.ImgList);
				if (array.length() > 0) {
					String path = String.format(IpUtil.SQ_API
							+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 500, 500, array.optString(0));
					holder.media.setTag(path);
					loader.DisplayImage(path, holder.media, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}

		return convertView;
	}

	/**
	 * Built once per inflated row. Its two listeners forward to whatever content view this holder
	 * has.
	 */
	private class ViewHolder {

		public ImageView avatar, media, one_pic;

		public TextView name, time, content, title, pl, zan, cy, chatto;

		public MyGridView pic;
		public View view_space;
		public View view_edge;
		public View view_space2;
		public LinearLayout bottom_linear;
		public MyGridView.OnTouchBlankPositionListener listener = new MyGridView.OnTouchBlankPositionListener() {

			@Override
			public boolean onTouchBlankPosition() {
				// content is null in the banner layout, so the forward is skipped there.
				if (content != null)
					content.performClick();
				// Returns true even when nothing is forwarded, so the blank-area touch is always
				// consumed.
				return true;
			}
		};
		public OnClickListener onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (content != null)
					content.performClick();
			}
		};

	}

	/**
	 * 类型 1:活动 2其它 3市场
	 */
	public void createFromType(int ntType, ViewHolder holder, MessageColumns msg) {
		// The participant count and spacer views are hidden for every type.
		holder.view_edge.setVisibility(View.INVISIBLE);
		holder.view_space.setVisibility(View.INVISIBLE);

		holder.cy.setVisibility(View.INVISIBLE);
		holder.view_space2.setVisibility(View.INVISIBLE);
		String imp;
		SpannableString sp;
		switch (ntType) {
		case 1:
			// Example: TypeName "AB" gives imp " AB  " (length 5). With Title "T", the text is "
			// AB   【T】 " followed by the content, and the bold span [6, 9) covers exactly 【T】. For
			// a title of length t, the span is [imp+1, imp+3+t).
			imp = " " + msg.TypeName + "  ";
			sp = new SpannableString(imp + " 【" + msg.Title + "】 " + msg.Content);
			sp.setSpan(new StyleSpan(Typeface.BOLD), imp.length() + 1, imp.length() + 3 + msg.Title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			try {
				// The background color covers only the badge range [0, imp.length()).
				sp.setSpan(new BackgroundColorSpan(Color.parseColor(msg.TypeColor)), 0, imp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dark color starts right after the badge and runs to the end, so the badge text
			// keeps the white set at creation.
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_new)), imp.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(sp);
			break;
		case 2:
		case 3:
			imp = " " + msg.TypeName + "  ";
			// Types 2 and 3 have no bracketed title and no bold span. Any other type leaves the
			// content text unchanged.
			sp = new SpannableString(imp + " " + msg.Content);
			// As in type 1, an unparseable TypeColor is caught and the badge keeps no background.
			try {
				sp.setSpan(new BackgroundColorSpan(Color.parseColor(msg.TypeColor)), 0, imp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_new)), imp.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(sp);
			break;
		}

	}
}

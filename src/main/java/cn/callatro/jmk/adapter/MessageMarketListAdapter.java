/*
 * Binds market message rows to a list view, showing each row's author, time, text, like and
 * comment counts and its images, and lets a row open chat, detail or image screens. getView
 * inflates a row once, keeps its views in a ViewHolder, and rebinds every field and listener on
 * each call because rows are recycled. A like click updates the item and the row at once and sends
 * the change on a background thread. It then persists the change through MessageMarketManager on
 * success or undoes it on failure. getFilter swaps the shown list for a subset of the snapshot
 * taken at construction, chosen by a numeric constraint.
 */
package cn.callatro.jmk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageMarketColumns;
import cn.callatro.jmk.data.db.MessageMarketManager;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyGridView;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageMarketListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Rows currently shown; the filter replaces this reference, so getCount, getItem and getItemId
	 * index into the filtered list, not the caller's.
	 */
	List<MessageMarketColumns> lists;
	Context context;
	LayoutInflater inflater;
	ImageLoader loader;
	MessageMarketManager manager;
	MessageColumns messageColumns;
	/**
	 * Copy of the list made in the constructor; filtering always starts from it, so items added to
	 * the caller's list afterwards never appear in filter results.
	 */
	List<MessageMarketColumns> mOriginalNames;
	/**
	 * Avatar edge in pixels, sent as both the width and height of the avatar image request.
	 */
	int avatar;
	/**
	 * Current user's id; when empty, the chat button is hidden on every row.
	 */
	String yid;

	public MessageMarketListAdapter(Context context,
			List<MessageMarketColumns> lists, MessageColumns messageColumns,
			String yid, ImageLoader loader) {
		this.context = context;
		this.yid = yid;
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.loader = loader;
		this.manager = MessageMarketManager.getInstance(context);
		this.messageColumns = messageColumns;
		mOriginalNames = new ArrayList<MessageMarketColumns>(lists);
		avatar = context.getResources().getDimensionPixelOffset(
				R.dimen.avatar_wh);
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
		// Final because the click listeners created below capture this item and change its fields.
		final MessageMarketColumns item = lists.get(position);
		final ViewHolder holder;
		// Only a fresh row is inflated and has its children looked up; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.list_item, parent,
					false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.list_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.list_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.list_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.list_item_content);
			holder.pic = (MyGridView) convertView
					.findViewById(R.id.list_item_pic);
			holder.pl = (TextView) convertView.findViewById(R.id.list_item_pl);
			holder.zan = (TextView) convertView.findViewById(R.id.list_item_zan);
			holder.cy = (TextView) convertView.findViewById(R.id.list_item_cy);
			holder.view_space = convertView.findViewById(R.id.view_space);
			holder.view_edge = convertView.findViewById(R.id.view_edge);
			holder.view_space2 = convertView.findViewById(R.id.view_space2);
			holder.one_pic = (ImageView) convertView.findViewById(R.id.one_pic);
			holder.bottom_linear = (LinearLayout) convertView
					.findViewById(R.id.bottom_linear);
			holder.content.setTextColor(this.context.getResources().getColor(
					R.color.black_new));
			holder.chatto = (TextView) convertView.findViewById(R.id.chatto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hides the four decoration views and sets the content text.
		createFromType(3, holder, item);
		// Taps on empty grid space go to the holder's listener, which forwards them to the content
		// view.
		holder.pic.setOnTouchBlankPositionListener(holder.listener);

		String date = DateUtils.getTimeDisplay(item.AddTime, this.context,
				false);
		holder.time.setText(date);
		holder.pl.setText("" + item.CommontCount);
		if (!TextUtils.isEmpty(item.CreateName)) {
			holder.name.setText(item.CreateName);
		} else {
			holder.name.setText("");
		}
		// Only a positive media id builds a URL; with avatar_wh resolving to 80 and CreateAvatar
		// 12, the request carries w=80, h=80 and mediaid=12.
		if (item.CreateAvatar > 0) {
			String avatarString = String.format(IpUtil.YH_API
					+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar,
					avatar, item.CreateAvatar);
			holder.avatar.setTag(avatarString);
			loader.DisplayImage(avatarString, holder.avatar, false);
		} else {
			loader.DisplayImage("", holder.avatar, false);

		}
		if (item.IsRenZheng == 1) {
			RenZhengUtils.setRZ(holder.name, R.drawable.renzheng);
		} else {
			RenZhengUtils.setRZ(holder.name, 0);
		}
		// The chat button shows only when the current user is known and the row was created by
		// someone else.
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
				// The chat screen receives the author's id in lower case plus the name and media
				// id as text.
				context.startActivity(new Intent(context, ChatActivity.class)
						.putExtra("userId", item.CreateYid.toLowerCase())
						.putExtra("nickName", item.CreateName)
						.putExtra("mediaId", item.CreateAvatar + ""));
			}
		});
		holder.zan.setText(item.LoveCount + "");
		holder.zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection nothing changes locally and only a toast is shown.
				if (Utils.isConnected()) {
					// Flips IsLove between 0 and 1 and moves LoveCount by one in the same
					// direction, so a count of 5 becomes 6 on like and back to 5 on unlike.
					if (item.IsLove == 1) {
						item.IsLove = 0;
						item.LoveCount = item.LoveCount - 1;

					} else {
						item.LoveCount = item.LoveCount + 1;
						item.IsLove = 1;
					}
					// Inverts the current selected state so the button reflects the new like state
					// before the server answers.
					holder.zan.setSelected(holder.zan.isSelected() ? false
							: true);
					holder.zan.setText(item.LoveCount + "");
					// The network call runs off the UI thread; its results are posted back to the
					// UI thread because the item and views are touched there.
					new Thread(new Runnable() {

						@Override
						public void run() {
							long r = SQIpUtil.MessageOperation(item.SourceId,
									item.CreateYid, messageColumns.TypeId, yid,
									0, item.IsLove);
							if (r >= 0) {
								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Only after the server accepts the change is the
												// updated item written to local storage.
												manager.updateOne(item);
											}
										});
							} else {
								// Server rejected the change: revert the local toggle
								((Activity) context)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {

												// Applies the same flip a second time, returning
												// IsLove and LoveCount to their values before the
												// click.
												if (item.IsLove == 1) {
													item.IsLove = 0;
													item.LoveCount = item.LoveCount - 1;
												} else {
													item.LoveCount = item.LoveCount + 1;
													item.IsLove = 1;
												}
												// Rebinding resets the button's selection from
												// IsLove at the end of getView, undoing the
												// optimistic toggle.
												notifyDataSetChanged();
												Toast.makeText(
														context,
														"\u64cd\u4f5c\u5931\u8d25",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						}
					}).start();
				} else {
					Toast.makeText(context, R.string.net_not_connect,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both detail launches write this row's SourceId into the shared MessageColumns
				// object, so the last row clicked decides what it holds; the comment-count path
				// also passes flag true.
				messageColumns.SourceId = item.SourceId;
				context.startActivity(new Intent(context,
						MarketDetailActivity.class).putExtra("UID",
						messageColumns).putExtra("flag", true));
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageColumns.SourceId = item.SourceId;
				context.startActivity(new Intent(context,
						MarketDetailActivity.class).putExtra("UID",
						messageColumns));
			}
		});
		// Recycled rows may carry forwarding listeners from a multi-image bind, so they are
		// cleared here and set again only in the grid branch.
		holder.time.setOnClickListener(null);
		holder.time.setClickable(false);
		holder.bottom_linear.setOnClickListener(null);
		holder.bottom_linear.setClickable(false);
		// The literal text "null" is treated like an empty list.
		if (!TextUtils.isEmpty(item.ImgList)
				&& !item.ImgList.equals("null")) {
			try {
				final JSONArray array = new JSONArray(item.ImgList);
				int length = array.length();
				if (length == 0) {
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.GONE);
				} else if (length == 1) {
					holder.one_pic.setVisibility(View.VISIBLE);
					holder.pic.setVisibility(View.GONE);
					// A single image loads as a 100 by 100 thumbnail, while tapping it opens the
					// full image path in ImageActivity.
					final String path = String
							.format(IpUtil.SQ_API
									+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s",
									100, 100, array.optString(0));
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
					// Two or more images go into a three-column grid. The time and bottom area
					// then forward taps to the content view because the grid covers the row.
					holder.one_pic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.VISIBLE);
					ItemPicAdapter adapter = new ItemPicAdapter(context,
							array, loader);
					holder.pic.setNumColumns(3);
					holder.pic.setAdapter(adapter);
					holder.time.setOnClickListener(holder.onclick);
					holder.bottom_linear.setOnClickListener(holder.onclick);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				holder.one_pic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
			}
		} else {
			holder.one_pic.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
		}
		// Selection is set from IsLove on every bind so a recycled button doesn't keep another
		// row's state.
		if (item.IsLove == 1) {
			holder.zan.setSelected(true);
		} else {
			holder.zan.setSelected(false);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView avatar;
		public TextView name, content, time, pl, zan, cy, chatto;
		public MyGridView pic;
		public View view_edge, view_space, view_space2;
		public LinearLayout bottom_linear;
		public ImageView one_pic;
		/**
		 * Returning true consumes the blank-area touch after turning it into a click on the
		 * content view, which opens the detail screen.
		 */
		public MyGridView.OnTouchBlankPositionListener listener = new MyGridView.OnTouchBlankPositionListener() {

			@Override
			public boolean onTouchBlankPosition() {
				if (content != null) {
					content.performClick();
				}
				return true;
			}
		};
		public View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (content != null) {
					content.performClick();
				}
			}
		};
	}

	/**
	 * Resets the decoration views to invisible (keeping their space) on every bind; the type
	 * argument is not read.
	 */
	public void createFromType(int type, ViewHolder holder,
			MessageMarketColumns item) {
		holder.view_edge.setVisibility(View.INVISIBLE);
		holder.view_space.setVisibility(View.INVISIBLE);
		holder.cy.setVisibility(View.INVISIBLE);
		holder.view_space2.setVisibility(View.INVISIBLE);
		holder.content.setText(item.Content);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Results replace the shown list by reference, so getLists returns the filtered
				// list after a filter pass.
				lists = (List<MessageMarketColumns>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<MessageMarketColumns> FilteredArrayNames = new ArrayList<MessageMarketColumns>();
				if (mOriginalNames == null) {
					mOriginalNames = new ArrayList<MessageMarketColumns>(lists);
				}
				// An empty or null constraint restores the whole snapshot.
				if (constraint == null || constraint.length() == 0) {
					results.count = mOriginalNames.size();
					results.values = mOriginalNames;
				} else {
					// The constraint must be a decimal integer, and parseInt throws on anything
					// else.
					int type = Integer.parseInt(constraint.toString());
					// Any value other than 0 or 1 matches no case and yields an empty list.
					switch (type) {
					case 0:// shown and not under review
						for (MessageMarketColumns dataNames : mOriginalNames) {
							// Keeps rows with IsShow 1 and IsReview 0.
							if (dataNames.IsShow == 1
									&& dataNames.IsReview == 0) {
								FilteredArrayNames.add(dataNames);
							}
						}
						break;
					case 1:// created by the current user
						for (MessageMarketColumns dataNames : mOriginalNames) {
							// Keeps rows whose creator id equals the current user's id.
							if (dataNames.CreateYid.equals(yid)) {
								FilteredArrayNames.add(dataNames);
							}
						}
						break;
					}
					results.count = FilteredArrayNames.size();
					System.out.println(results.count);
					results.values = FilteredArrayNames;
				}
				return results;
			}
		};
		return filter;
	}

	/**
	 * Returns the list being shown, which is the filtered one once a filter has published.
	 */
	public List<MessageMarketColumns> getLists() {
		return lists;
	}
}

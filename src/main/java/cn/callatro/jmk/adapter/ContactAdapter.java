/*
 * Shows Customer contacts with letter headers, fixed labels and icons for three reserved names,
 * fast-scroll sections through SectionIndexer, and pinyin-based filtering. items is a copy of the
 * constructor list and is the source for every filter pass, and publishResults replaces the
 * adapter's contents with the result. getSections fills the two sparse maps that
 * getPositionForSection and getSectionForPosition read, so it has to run before either of them.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.Customer;
import cn.callatro.jmk.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Customer> implements
		SectionIndexer {

	/**
	 * Copy of the constructor list that is never changed by filtering, so each new filter starts
	 * from the full contact set.
	 */
	public ArrayList<Customer> items;

	/**
	 * Result of the latest filter pass.
	 */
	public ArrayList<Customer> filtered;

	MangaNameFilter filter;

	private int res;

	private LayoutInflater layoutInflater;

	public ContactAdapter(Context context, int resource,
			List<Customer> objects) {
		super(context, resource, objects);
		res = resource;
		items = new ArrayList<Customer>();
		items.addAll(objects);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null item yields a null row view.
		Customer user = getItem(position);
		if (user != null) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(res, null);
			}
			ImageView avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			TextView unreadMsgView = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			TextView nameTextview = (TextView) convertView
					.findViewById(R.id.name);
			TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
		 
			// && binds tighter than ||, so a header shows on row 0 or when the row's non-null
			// header differs from the previous row's. An empty header hides it.
			if (position == 0 || user.header != null
					&& !user.header.equals(getItem(position - 1).header)) {
			 
				if ("".equals(user.header)) {
					tvHeader.setVisibility(View.GONE);
				} else {
					tvHeader.setVisibility(View.VISIBLE);
					tvHeader.setText(user.header);
				}
			} else {
				tvHeader.setVisibility(View.GONE);
			}

			// 显示好友名称
			if (user.name.equals("item_new_friends")) {
				nameTextview.setText("新朋友");
				avatar.setImageResource(R.drawable.new_friends_icon);
				if (user.unread > 0) {
					unreadMsgView.setVisibility(View.VISIBLE);
					unreadMsgView.setText(user.unread + "");
				} else {
					unreadMsgView.setVisibility(View.INVISIBLE);
				}
			} else if(user.name.equals("WYKF")){
				nameTextview.setText("物业客服");
				if (unreadMsgView != null) {
					unreadMsgView.setVisibility(View.INVISIBLE);
				}
				avatar.setImageResource(R.drawable.new_friends_icon);
			}else if(user.name.equals("GJ")){
				nameTextview.setText("管家");
				if (unreadMsgView != null) {
					unreadMsgView.setVisibility(View.INVISIBLE);
				}
				avatar.setImageResource(R.drawable.new_friends_icon);
			} else {
				nameTextview.setText(user.name);
				if (unreadMsgView != null) {
					unreadMsgView.setVisibility(View.INVISIBLE);
				}
				avatar.setImageResource(R.drawable.default_avatar);
			}
			view = convertView;
		}
		return view;
	}

	public int getCount() {
		return super.getCount();
	}

	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;

	@Override
	public int getPositionForSection(int secion) {
		// SparseIntArray.get returns 0 for a key that getSections never stored.
		return positionOfSection.get(secion);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	@Override
	public Object[] getSections() {
		// Section 0 is the search header at position 0, and the loop starts at 1, so item 0's
		// header never opens a section. Example: headers [x, A, A, B] give sections [search, A,
		// B], positionOfSection {0:0, 1:1, 2:3} and sectionOfPosition {0:0, 1:1, 2:1, 3:2}.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		List<String> list = new ArrayList<String>();
		list.add(getContext().getString(R.string.search_header));
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for (int i = 1; i < count; i++) {

			String letter = getItem(i).header;
			System.err.println("contactadapter getsection getHeader:" + letter
					+ " name:" + getItem(i).name);
			int section = list.size() - 1;
			if (list.get(section) != null && !list.get(section).equals(letter)) {
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);
		}
		return list.toArray(new String[list.size()]);
	}

	public Filter getFilter() {
		if (filter == null)
			filter = new MangaNameFilter();
		return filter;
	}

	private class MangaNameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Lowercasing here makes matching case-insensitive, since the pinyin tokens are
			// lowercased too.
			constraint = constraint == null ? null : constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {

				ArrayList<Customer> filt = new ArrayList<Customer>();
				ArrayList<Customer> lItems = new ArrayList<Customer>();
				synchronized (this) {
					lItems.addAll(items);
				}
				for (int i = 0, l = lItems.size(); i < l; i++) {
					Customer m = lItems.get(i);

					// A contact matches when any pinyin token of its name contains the query, so
					// "zh" matches a token "zhang"; each contact is added at most once because of
					// the break.
					ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
							m.name);
					String[] pinyin = new String[tokens.size()];

					for (int j = 0; j < pinyin.length; j++) {
						pinyin[j] = tokens.get(j).target.toLowerCase();
					}

					for (String string : pinyin) {
						if (string.contains((CharSequence) constraint)) {
							filt.add(m);
							break;
						}
					}

				}
				result.count = filt.size();
				result.values = filt;
			} else {
				// An empty or null query returns a full copy of items, which restores the
				// unfiltered list.
				synchronized (this) {
					ArrayList<Customer> lItems = new ArrayList<Customer>();
					lItems.addAll(items);
					result.values = lItems;
					result.count = lItems.size();
				}
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			filtered = (ArrayList<Customer>) results.values;
			notifyDataSetChanged();
			// The adapter is cleared and refilled from the result while items stays untouched, so
			// results do not narrow each other.
			clear();
			for (int i = 0, l = filtered.size(); i < l; i++)
				add(filtered.get(i));
			notifyDataSetInvalidated();
		}

	}

}

/*
 * Builds notice rows from NoticeColumns: an optional type label, the title and a time text from
 * DateUtils.getTimeDisplay. The context is kept because the time formatter needs it on every row.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

/**
 * Notice list rows: type label (none for type 0), title and time. The item id is the notice's Id,
 * which the list screens pass to NoticeDetailActivity.
 */
public class NoticeListAdapter extends BaseAdapter {

	/**
	 * Kept for DateUtils.getTimeDisplay, which takes a Context alongside the time.
	 */
	Context context;
	List<NoticeColumns> lists;
	LayoutInflater inflater;

	public NoticeListAdapter(Context context, List<NoticeColumns> lists) {
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_notice_list, parent, false);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeColumns item = lists.get(position);
		// NoticeTypeId 0 hides the label with GONE, so the title takes its space; any other type
		// shows TypeName.
		if (item.NoticeTypeId == 0) {
			holder.type.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may come from a notice of
			// the other kind.
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText(item.TypeName);
		}
		holder.title.setText(item.Title);
		// The time is formatted on each bind instead of being stored already formatted.
		holder.time.setText(DateUtils.getTimeDisplay(item.AddTime, context, false));
		return convertView;
	}

	public class ViewHolder {
		TextView type;
		TextView title;
		TextView time;
	}
}

/*
 * Shows each WYItem as a CheckBox row labelled with its name. The ticked state lives in the item,
 * not in the view, so it survives scrolling and view recycling. Each bind sets the box from
 * item.ischeck and installs a click listener that copies the box's new state back into that item.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import cn.callatro.jmk.R;

import java.util.List;

/**
 * Repair or complaint items to tick. Ticking a row writes its state back into the WYItem, which
 * the screen reads on confirm.
 */
public class WYItemAdapter extends ArrayAdapter<WYItemAdapter.WYItem>
{

	LayoutInflater inflater;

	public WYItemAdapter(Context context, int resource, List<WYItem> objects)
	{
		super(context, resource, objects);
		// Built once from the constructor's context and used for every row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_wy_item, parent,
					false);
		}
		final WYItem item = getItem(position);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		check.setText(item.name);
		// Reset on every bind, since a recycled view still carries the previous item's checked
		// state.
		check.setChecked(item.ischeck);
		// A click listener, unlike a checked-change listener, does not fire on the setChecked call
		// above, so binding never writes into the items; only a user tap does.
		check.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				item.ischeck = ((CheckBox) v).isChecked();
			}
		});
		return convertView;
	}

	public static class WYItem
	{
		public String name;
		/**
		 * Starts false, so a new item is unticked.
		 */
		public boolean ischeck;

		public WYItem(String name)
		{
			this.name = name;
		}
	}
}

/*
 * Lists the goods of one order. Each row shows a picture loaded through the shared ImageLoader,
 * plus the name, spec, unit price and quantity. Rows are reused through a Viewholder kept in the
 * row's tag. Every bind replaces the row's click listener, so a tap opens WebActivity with the
 * current item's Url under the "Url" extra. getCount treats a null list as empty, so an order
 * without goods shows no rows and getView is never called for it.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.WDDDColumns;
import cn.callatro.jmk.utils.Utils;

import java.util.List;

/**
 * Goods of one order, shown in the nested list of a WDDDAdapter row. An order may carry no goods
 * (lists null).
 */
public class WDDD_Item_Adapter extends BaseAdapter
{

	List<WDDDColumns.DDItem> lists;
	/**
	 * Passed in by the caller, so every nested list that gets the same loader also shares its
	 * memory and file caches.
	 */
	ImageLoader loader;

	public WDDD_Item_Adapter(List<WDDDColumns.DDItem> lists, ImageLoader loader)
	{
		this.lists = lists;
		this.loader = loader;
	}

	@Override
	public int getCount()
	{
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Read from the parent on each call and made final so that the click listener below can
		// start the activity with it.
		final Context context = parent.getContext();
		Viewholder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_wddd_item, parent, false);
			holder = new Viewholder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.guige = (TextView) convertView.findViewById(R.id.guige);
			holder.danjia = (TextView) convertView.findViewById(R.id.danjia);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else
		{
			holder = (Viewholder) convertView.getTag();
		}
		final WDDDColumns.DDItem item = lists.get(position);
		holder.pic.setTag(item.Pic);
		// False lets ImageLoader fetch the picture over the network when memory has no copy; until
		// it arrives, the view shows the loader's placeholder.
		loader.DisplayImage(item.Pic, holder.pic, false);
		holder.name.setText(item.Name);
		holder.guige.setText(item.GuiGe);
		// The unit price is formatted by Utils.format and written after the yuan sign.
		holder.danjia.setText("￥" + Utils.format.format(item.DanJia));
		// The quantity follows an "x"; for example, a Number of 3 shows as "x3".
		holder.number.setText("x" + item.Number);
		// A new listener is set on each bind and captures this position's item, so a recycled row
		// opens the page of the item it now shows and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent(context, WebActivity.class).putExtra("Url", item.Url));
			}
		});
		return convertView;
	}

	public class Viewholder
	{
		public ImageView pic;
		public TextView name;
		public TextView guige;// 规格
		public TextView danjia;// 单价
		public TextView number;// 数量
	}
}

/*
 * Binds order records to rows, each with a shop header, a state label, a nested product list, an
 * item count and the paid total. Tapping the header opens WebActivity with the order's Url.
 * Tapping the delete label passes the row position to the OnClickDelete listener given through
 * setListener. Only state 3 shows that label.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.WDDDColumns;
import cn.callatro.jmk.utils.Utils;

import java.util.List;

public class WDDDAdapter extends BaseAdapter
{

	Context context;
	List<WDDDColumns> lists;
	ImageLoader loader;
	OnClickDelete delete;

	/**
	 * No context is taken here; getView takes it from the first parent it receives.
	 */
	public WDDDAdapter(List<WDDDColumns> lists, ImageLoader loader)
	{
		this.lists = lists;
		this.loader = loader;
	}

	@Override
	public int getCount()
	{
		return lists.size();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (context == null)
		{
			context = parent.getContext();
		}
		Viewholder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_wddd_out, null);
			holder = new Viewholder();
			holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.list = (ListView) convertView.findViewById(R.id.list);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);
			holder.shifu = (TextView) convertView.findViewById(R.id.shifu);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else
		{
			holder = (Viewholder) convertView.getTag();
		}
		final WDDDColumns item = lists.get(position);
		holder.shopName.setText(item.BMName);
		// 1 未审核 2 已审核 3 已完成
		switch (item.State)
		{
		// State values other than 1, 2 and 3 match no case, so a recycled row keeps the previous
		// item's state text, colour and delete visibility.
		case 1:
			holder.state.setText("未审核");
			holder.delete.setVisibility(View.GONE);
			holder.state.setTextColor(Color.parseColor("#ED3C44"));
			break;

		case 2:
			holder.delete.setVisibility(View.GONE);
			holder.state.setText("已审核");
			holder.state.setTextColor(Color.parseColor("#ED3C44"));
			break;
		case 3:
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setText("删除订单");
			holder.state.setText("已完成");
			holder.state.setTextColor(Color.parseColor("#ED3C44"));
			break;

		}
		holder.number.setText("共" + item.Count + "件商品");
		holder.shifu.setText("￥" + Utils.format.format(item.ShiFu));

		// A new listener is set on every bind so the captured position matches this row; the
		// delete field is read at click time, so a listener set later still gets clicks.
		holder.delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (delete != null)
				{
					delete.onDelete(position);
				}
			}
		});

		// A new WDDD_Item_Adapter is made on every bind, so the nested list shows this order's own
		// item list after recycling.
		holder.list.setAdapter(new WDDD_Item_Adapter(item.lists, loader));

		holder.top.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passes item.Url as the "Url" extra, using the context saved from the first
				// parent in getView.
				context.startActivity(new Intent(context, WebActivity.class).putExtra("Url", item.Url));
			}
		});
		return convertView;
	}

	public class Viewholder
	{
		public RelativeLayout top;
		public TextView shopName;// 店家名称
		public TextView state;
		public ListView list;
		public TextView number;// 商品数量
		public TextView yunfei;// 运费
		public TextView shifu;// 实付
		public TextView delete;// 删除按钮
	}

	/**
	 * Called with the adapter position the row had when it was last bound.
	 */
	public interface OnClickDelete
	{
		public void onDelete(int position);
	}

	public void setListener(OnClickDelete delete)
	{
		this.delete = delete;
	}
}

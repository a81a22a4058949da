/*
 * Shows a JSON array of objects that hold a "path" as square thumbnails, each loaded from BX_API
 * plus "/WYGL" plus that path. Tapping a thumbnail opens ImageZoomActivity with the tapped index
 * and the whole array serialized as a JSON string.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.wuye.ImageZoomActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.utils.IpUtil;

import org.json.JSONArray;

public class BXDetailItemPicAdapter extends BaseAdapter{
	
	public static final String IMG_URL="image_URL";
	public static final String IMG_ID="image";
	
	JSONArray pics;//[{"path":path}{...}]
	LayoutInflater inflater;
	ImageLoader loader; 
	Context context;
	/**
	 * Side length in pixels of each square cell, read once from the pic_grid_wh dimension.
	 */
	int wh;
	public BXDetailItemPicAdapter(Context context,JSONArray pics,ImageLoader loader){
		this.loader = loader;
		this.pics=pics;
		this.context=context;
		wh=context.getResources().getDimensionPixelOffset(R.dimen.pic_grid_wh);
	}
	
	
	@Override
	public int getCount() {
		return pics.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's "path" string, and optString gives an empty string when the key is
		// absent.
		return pics.optJSONObject(position).optString("path");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		
		// A fresh ImageView is built on every call and convertView is ignored, so no recycled
		// state carries between rows.
		convertView=new ImageView(context);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(wh,wh);
		((ImageView)convertView).setLayoutParams(params);
		((ImageView)convertView).setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
		((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		
		// Example: a path of "/a.jpg" loads from BX_API + "/WYGL/a.jpg"; the path is expected to
		// start with a slash.
		String path=IpUtil.BX_API+"/WYGL"+getItem(position);
		convertView.setTag(path);
		loader.DisplayImage(path,(ImageView) convertView, false);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ImageZoomActivity.class);
				i.putExtra(IMG_ID, position);
				i.putExtra(IMG_URL, pics.toString());
				context.startActivity(i);
			}

		});

		return convertView;
	}


	class ViewHolder {
        public ImageView image;
    }
}

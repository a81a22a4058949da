/*
 * Turns a JSONArray of image paths into square thumbnail cells, each requested through
 * ImgLoad.ashx at size wh. Tapping a cell opens ImageZoomActivity with the tapped index and the
 * whole array as JSON text. MessageActivityListAdapter uses it for posts with two or more images.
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
import cn.callatro.jmk.activity.function.ImageZoomActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.utils.IpUtil;

import org.json.JSONArray;

public class ItemPicAdapter extends BaseAdapter {
	/**
	 * Intent extra keys: IMG_URL carries the full array text, IMG_ID the int index of the tapped
	 * image.
	 */
	public static final String IMG_URL = "image_URL";
	public static final String IMG_ID = "image";

	class ViewHolder {
		public ImageView image;
	}

	JSONArray pics;
	ImageLoader loader;
	Context context;
	LayoutInflater inflater;

	/**
	 * Side length in pixels from pic_grid_wh, used both for the cell's layout size and for the w
	 * and h of each image request.
	 */
	int wh;

	public ItemPicAdapter(Context context, JSONArray pics, ImageLoader loader) {
		this.loader = loader;
		this.pics = pics;
		this.context = context;

		wh = context.getResources().getDimensionPixelOffset(R.dimen.pic_grid_wh);
	}

	@Override
	public int getCount() {
		return pics.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
		// A new ImageView is built on every call and convertView is not reused, so the layout,
		// background, image and listener are all set here.
		View v = new ImageView(context);
		// AbsListView.LayoutParams is the type a grid such as a GridView expects for its children.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(wh, wh);
		((ImageView) v).setLayoutParams(params);
		((ImageView) v).setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
		((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With wh 200 this gives SQ_API + "/Common/ImgLoad.ashx?w=200&h=200&gurl=" + the path;
		// optString returns an empty string instead of throwing for a missing index.
		String path = String.format(IpUtil.SQ_API + "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", wh, wh, pics.optString(position));
		v.setTag(path);
		loader.DisplayImage(path, (ImageView) v, false);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ImageZoomActivity.class);
				// position is final, so each listener keeps the index of the cell it was created
				// for.
				i.putExtra(IMG_ID, position);
				i.putExtra(IMG_URL, pics.toString());
				context.startActivity(i);
			}
		});
		return v;
	}
}

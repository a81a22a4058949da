/*
 * Shows image albums with a cover thumbnail, name and image count, and ticks the row whose
 * position equals selection. Each cover is the album's first image, drawn through the
 * CopyOfBitmapCache into the row's ImageView. setselection moves the tick and redraws the list.
 * The inflater is created lazily from the parent's context on the first getView.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;

import java.util.List;

/**
 * Album list of the picture pickers: cover, name and count; the album shown in the grid is ticked.
 */
public class ImageBucketAdapter extends BaseAdapter {

	List<ImageBucket> lists;
	/**
	 * Supplied by the caller; this adapter only asks it to display cover images.
	 */
	CopyOfBitmapCache cache;
	LayoutInflater inflater;
	int selection = 0;

	public ImageBucketAdapter(List<ImageBucket> lists, CopyOfBitmapCache cache) {
		this.lists = lists;
		this.cache = cache;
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
		// The position serves as the id because albums carry no id field here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_image_bucket, parent, false);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket item = lists.get(position);
		holder.name.setText(item.bucketName);
		// Joining with an empty string turns the int count into text; an int passed to setText
		// directly would be taken as a string resource id.
		holder.count.setText("" + item.count);
		if (item.imageList != null && item.imageList.size() > 0) {
			ImageItem cover = item.imageList.get(0);
			cache.DisplayImage(cover.thumbnailPath, cover.imagePath, holder.cover);
		} else {
			holder.cover.setImageBitmap(null);
		}
		// INVISIBLE rather than GONE keeps the tick's space, so rows do not shift when the
		// selection moves.
		holder.check.setVisibility(position == selection ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public void setselection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
		ImageView check;
	}
}

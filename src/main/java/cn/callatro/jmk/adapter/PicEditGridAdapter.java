/*
 * Shows the bitmaps held in the static Bimp.bmp list, followed by one add cell. update starts a
 * background thread that decodes each path in Bimp.drr from index Bimp.max onward and posts each
 * bitmap to the handler. The handler appends it to Bimp.bmp on the handler's thread and redraws
 * the grid. All state lives in Bimp's static fields, so every instance of this adapter sees the
 * same pictures.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.pic.Bimp;

/**
 * Photo grid of the market and complaint editors: the pictures chosen so far (Bimp), then an add
 * cell, hidden once there are 6. update() loads the newly chosen files in the background.
 */
public class PicEditGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public PicEditGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void update() {
		loading();
	}

	public int getCount() {
		// One more than the number of bitmaps, for the add cell; with 2 pictures the count is 3
		// and position 2 is the add cell.
		return Bimp.bmp.size() + 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ssp_pic_edit_griditem, parent, false);
			image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// The last position is the add cell.
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.drawable.ssp_add_bg);
			// Hidden when the add cell sits at index 6, meaning six pictures are present; with 6
			// pictures getCount is 7 and position 6 is GONE.
			image.setVisibility(position == 6 ? View.GONE : View.VISIBLE);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
			image.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds it, so loader
	 * messages run there; the adapter must therefore be created on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 2 carries a decoded bitmap to append; what 1, sent when loading ends, only
			// triggers a redraw.
			if (msg.what == 2) {
				Bimp.bmp.add((Bitmap) msg.obj);
			}
			notifyDataSetChanged();
		}
	};

	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// Bimp.max counts the paths already decoded; the loop ends when it reaches drr's
				// size.
				while (Bimp.max != Bimp.drr.size()) {
					try {
						handler.obtainMessage(2, Bimp.revitionImageSize(Bimp.drr.get(Bimp.max))).sendToTarget();
						// max advances only after a successful decode.
						Bimp.max += 1;
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the path at max is removed instead of advancing, so the next
						// path moves into that index and the list shrinks toward max.
						Bimp.drr.remove(Bimp.max);
					}
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
}

/*
 * Shows a swipeable full-screen gallery of images whose sources arrive as a JSON array string
 * under "image_URL", opening at the index passed as "image". onCreate parses the array and builds
 * one PhotoView per entry, which the ImageLoader fills through getUrl. It hands the views to
 * MyPageAdapter inside a ViewPager, and the page listener keeps the "current/total" counter in
 * step. A hidden rotate button turns the current page in quarter turns, counting them in each
 * view's tag.
 */
package cn.callatro.jmk.activity.function;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.views.imageview.PhotoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageZoomActivity extends Activity {

	private ViewPager pager;
	private MyPageAdapter adapter;
	private int length;
	private int position;
	private Button photo_bt_enter;
	private TextView textview;
	private ArrayList<PhotoView> listViews = null;
	ImageLoader loader;
	private String jsonarray;
	RelativeLayout photo_relativeLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new ImageLoader(this);
		loader.setIsZip(false);
		setContentView(R.layout.activity_photo);

		photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
		position = getIntent().getIntExtra("image", 0);
		jsonarray = getIntent().getStringExtra("image_URL");
		
		photo_relativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		textview = (TextView) findViewById(R.id.text);

		Button photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		photo_bt_enter.setVisibility(View.GONE);
		photo_bt_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Views are stored in JSON order, so the pager index picks both the view and
					// its matching array entry.
					PhotoView p = (PhotoView) listViews.get(pager.getCurrentItem());
					String image_id = getUrl(new JSONArray(jsonarray).optString(pager
									.getCurrentItem()));
					// Rotation starts from the bitmap the loader holds for this URL, not from what
					// the view shows, so the tag count alone sets the angle: first tap 90 degrees,
					// second 180.
					Bitmap bitmap = loader.getBitmapOut(image_id);
					// The view's tag holds how many quarter turns to apply next
					try {
						// A view with no tag yet yields null, whose unboxing throws, so the first
						// tap falls back to one quarter turn.
						n = (Integer) p.getTag();
					} catch (Exception e) {
						n = 1;
					}
					if (bitmap != null && p != null) {
						Matrix m = new Matrix();
						m.postRotate(n * 90);
						n++;
						p.setTag(n);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), m, true);
						p.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setVisibility(View.GONE);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		try {

			// Invalid JSON lands in the catch below, leaving the pager without an adapter; an
			// empty array leaves listViews null and the adapter with zero pages.
			JSONArray array = new JSONArray(jsonarray);
			length = array.length();
			if (length <= 1) {
				textview.setVisibility(View.GONE);
			} else {
				textview.setVisibility(View.VISIBLE);
			}
			textview.setText("1/" + length);
			for (int i = 0; i < length; i++) {
				initListViews(array.optString(i));
			}
			adapter = new MyPageAdapter(listViews);
			pager.setAdapter(adapter);
			pager.setCurrentItem(position);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Quarter-turn counter shared by the rotate handler and instantiateItem; the handler
	 * overwrites it from the view's tag before use.
	 */
	private int n = 1;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int arg0) {

			textview.setText((arg0 + 1) + "/" + length);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * Builds a page from an already decoded bitmap instead of going through the loader; both
	 * overloads create the list on first use.
	 */
	private void initListViews(Bitmap bm) {
		if (listViews == null)
			listViews = new ArrayList<PhotoView>();
		PhotoView img = new PhotoView(this);
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(img);
	}

	private void initListViews(String bm) {
		if (listViews == null)
			listViews = new ArrayList<PhotoView>();
		PhotoView img = new PhotoView(this);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setBackgroundColor(0xff000000);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loader.DisplayImage(getUrl(bm), img, false);
		listViews.add(img);
	}

	protected String getUrl(String item) {
		// For item "a.jpg" this yields SQ_API followed by
		// /Common/ImgLoad.ashx?w=800&h=800&gurl=a.jpg, with the item inserted as given.
		return String.format(IpUtil.SQ_API + "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 800, 800, item);
	}

	class MyPageAdapter extends PagerAdapter {

		private ArrayList<PhotoView> listViews;

		/**
		 * Page count is fixed when the list is set; views added to the list later do not count
		 * until setListViews runs.
		 */
		private int size;

		public MyPageAdapter(ArrayList<PhotoView> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<PhotoView> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every page be rebuilt on notifyDataSetChanged instead
			// of kept in place.
			return POSITION_NONE;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));
		}

		public void finishUpdate(View arg0) {
		}

		public Object instantiateItem(View arg0, int arg1) {
			// Each page creation resets the shared counter; addView throws if the view still has a
			// parent, and that error is only logged before the same view is returned as the page
			// key.
			n = 1;
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listViews.get(arg1 % size);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the images cached by this activity's loader when the screen closes.
		if (loader != null)
			loader.clearCache();
		super.onDestroy();
	}
}

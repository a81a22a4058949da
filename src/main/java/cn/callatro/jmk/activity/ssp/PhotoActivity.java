/*
 * Builds one zoomable PhotoView per bitmap in Bimp.bmp and pages through them, with showCount
 * keeping a position label such as 2/5 in step.
 */
package cn.callatro.jmk.activity.ssp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.views.imageview.PhotoView;

import java.util.ArrayList;

/**
 * Pages through the pictures picked for a post (Bimp), starting at extra "ID". "删除" removes the
 * shown picture from Bimp, so the editor's grid drops it when the editor comes back.
 */
public class PhotoActivity extends Activity {

	private ViewPager pager;
	private PagerAdapter adapter;
	private TextView textview;
	private ArrayList<PhotoView> listViews = new ArrayList<PhotoView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		textview = (TextView) findViewById(R.id.text);
		findViewById(R.id.photo_bt_enter).setVisibility(View.GONE);
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = pager.getCurrentItem();
				// bmp and drr are removed at the same index and max is decremented, so the three
				// shared Bimp values stay in step.
				Bimp.bmp.remove(index);
				Bimp.drr.remove(index);
				Bimp.max--;
				// Deleting the last picture closes the viewer, since there is nothing left to
				// page.
				if (Bimp.bmp.isEmpty()) {
					finish();
					return;
				}
				listViews.remove(index);
				adapter.notifyDataSetChanged();
				// After deleting index 2 of 5, the pager shows the next picture at the same index
				// and the label reads 3/4.
				showCount(pager.getCurrentItem());
			}
		});
		for (Bitmap bm : Bimp.bmp) {
			PhotoView img = new PhotoView(this);
			img.setBackgroundColor(0xff000000);
			img.setImageBitmap(bm);
			listViews.add(img);
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PagerAdapter() {
			public int getCount() {
				return listViews.size();
			}

			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
				// a deleted view does not stay on screen.
				return POSITION_NONE;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showCount(position);
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(id);
		showCount(id);
	}

	private void showCount(int position) {
		// Positions are zero-based, hence the +1: position 0 of 3 reads 1/3.
		textview.setText((position + 1) + "/" + listViews.size());
	}
}

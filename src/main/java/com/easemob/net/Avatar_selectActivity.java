/*
 * Screen for choosing a picture from the device's albums or from a new camera shot. It builds the
 * bucket list with an extra all-images bucket at index 0 and shares that list with a grid adapter
 * and an album list adapter. Tapping the title toggles the album list. Picking an album moves both
 * adapters to the same index. The grid adapter ends this activity when an image is picked, while a
 * camera capture comes back through onActivityResult and is returned as type 1 with the saved file
 * path.
 */
package com.easemob.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo2.R;
import com.easemob.net.pic.AlbumHelper;
import com.easemob.net.pic.CopyOfBitmapCache;
import com.easemob.net.pic.ImageBucket;
import com.easemob.net.pic.ImageBucketAdapter;
import com.easemob.net.pic.ImageItem;

import java.util.List;

public class Avatar_selectActivity extends Activity implements View.OnClickListener{
	private TextView title_name;
	private GridView pic_select;
	private ListView ImageBucketListView;
	/**
	 * Decoded again on every onCreate; public static so it can be read without an instance of this
	 * activity.
	 */
	public static Bitmap bitmap;
	public static int pic_size;
	AlbumHelper helper;
	CopyOfBitmapCache cache;
	Avatar_Pic_GridAdapter adapter;
	ImageBucketAdapter imagebucketadapter;

	private List<ImageBucket> imageBucketLists;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_not_found);
		pic_size = getResources().getDimensionPixelOffset(R.dimen.pic_suofang);
		if(pic_size<=0){
			// Fallback used when the dimension resolves to zero or less.
			pic_size = 256; 
		}
		// Order matters: the cache made in init is passed to both adapters in setData, and
		// setListener needs the views found in initWeight.
		init(); 
		initWeight();
		setListener();
		setData();
		// Restores the pending camera output path when the activity is recreated, e.g. while the
		// camera app was in front, so onActivityResult can still report it.
		if (savedInstanceState != null && savedInstanceState.getString("camera_path") != null) {
			Avatar_Pic_GridAdapter.path = savedInstanceState.getString("camera_path");
		}
	}
	 
	protected void init() { 
		cache = new CopyOfBitmapCache();
	}
	
	protected void initWeight() {
		setContentView(R.layout.activity_avatar_select);
		title_name = (TextView) findViewById(R.id.title_name);
		pic_select = (GridView) findViewById(R.id.pic_select);
		ImageBucketListView = (ListView) findViewById(R.id.album_list);
	}

	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		title_name.setOnClickListener(this);
		ImageBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				pic_select.smoothScrollToPosition(0);
				// Both adapters share imageBucketLists, so the clicked row index is also the
				// bucket index for the grid.
				adapter.setSelection(position); 
				imagebucketadapter.setselection(position);
				ImageBucketListView.setVisibility(View.GONE);
				title_name.setSelected(false);
			}
		});
	}

	public void setData(){
		helper = AlbumHelper.getHelper();
		if (helper != null) {
			helper.init(getApplicationContext());
			List<ImageItem> list = helper.getImagesItemList(false);
			imageBucketLists = helper.getImagesBucketList(false);
			if (list != null) {
				// The all-images bucket goes in at index 0, the bucket the grid adapter shows
				// behind a camera tile; the adapters are attached only when the image list is not
				// null.
				ImageBucket bucket = new ImageBucket();
				bucket.bucketName = "所有图片";
				bucket.count = list.size();
				bucket.imageList = list;
				imageBucketLists.add(0, bucket);
				
				adapter = new Avatar_Pic_GridAdapter(Avatar_selectActivity.this, imageBucketLists, cache);
				imagebucketadapter = new ImageBucketAdapter(imageBucketLists,cache);
				ImageBucketListView.setAdapter(imagebucketadapter);
				pic_select.setAdapter(adapter);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open album list and consumes the key; only otherwise does the
		// default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ImageBucketListView.isShown()) {
				ImageBucketListView.setVisibility(View.GONE);
				title_name.setSelected(false);
				flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.title_name:
			if (ImageBucketListView.isShown()) {
				ImageBucketListView.setVisibility(View.GONE);
				title_name.setSelected(false);
			} else {
				title_name.setSelected(true);
				ImageBucketListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the static camera path so onCreate can restore it if the activity is recreated.
		outState.putString("camera_path", Avatar_Pic_GridAdapter.path);
	}

	@Override
	protected void onDestroy() {
		// Releases the cache created in init when the screen goes away.
		if(cache != null){
			cache.clearCache();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case Avatar_Pic_GridAdapter.TAKE_PICTURE:
            // Only a successful capture is returned; a cancelled camera leaves this screen open.
            if (resultCode == RESULT_OK) {  
            	Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("url", Avatar_Pic_GridAdapter.path);
				setResult(Activity.RESULT_OK, intent);
		    	finish();
            }
            break;

        default:
            break;
		}
	}

}

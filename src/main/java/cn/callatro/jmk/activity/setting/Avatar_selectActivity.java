/*
 * Shows the device's images grouped into albums so an avatar can be picked, and returns a cropped
 * 150x150 square to the caller. setData loads all images and the album list from AlbumHelper and
 * puts an all-images bucket first. The same list goes to the grid adapter and to the album list
 * adapter, so one index selects the same bucket in both. Tapping the title toggles the album list,
 * and the back key closes that list before it leaves the screen. A result for request 1 starts the
 * crop from Avatar_Pic_GridAdapter.path, and the crop result is passed back through setResult.
 */
package cn.callatro.jmk.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.Avatar_Pic_GridAdapter;
import cn.callatro.jmk.adapter.ImageBucketAdapter;
import cn.callatro.jmk.pic.AlbumHelper;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;
import cn.callatro.jmk.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 图片选择界面
 */
public class Avatar_selectActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView pic_select;
	private TextView title_name;
	private List<ImageBucket> imageBucketLists;

	private ListView ImageBucketListView;
	// 缓存，存放曾经加载过的图像
	CopyOfBitmapCache cache;
	Avatar_Pic_GridAdapter adapter;// 自定义的适配器
	ImageBucketAdapter imagebucketadapter;// 自定义ImageBucket适配器
	AlbumHelper helper;

	@Override
	protected void init() {
		// The cache is shared by both adapters and cleared in onDestroy.
		cache = new CopyOfBitmapCache();
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_avatar_select);
		title_name = (TextView) findViewById(R.id.title_name);
		pic_select = (GridView) findViewById(R.id.pic_select);
		ImageBucketListView = (ListView) findViewById(R.id.album_list);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		title_name.setOnClickListener(this);
		ImageBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				// The grid returns to the top before it switches buckets. Both adapters get the
				// same index because they share imageBucketLists.
				pic_select.smoothScrollToPosition(0);
				adapter.setSelection(index);
				imagebucketadapter.setselection(index);
				ImageBucketListView.setVisibility(View.GONE);
				title_name.setSelected(false);
			}
		});
	}

	@Override
	public void setData() {
		helper = AlbumHelper.getHelper();
		if (helper != null) {
			helper.init(getApplicationContext());
			List<ImageItem> dataList = helper.getImagesItemList(false);
			imageBucketLists = helper.getImagesBucketList(false);
			// When dataList is null no adapter is set, and the grid and album list stay empty.
			if (dataList != null) {
				ImageBucket imageBucket = new ImageBucket();
				imageBucket.bucketName = "所有图片";
				imageBucket.count = dataList.size();
				imageBucket.imageList = dataList;
				// Inserting at 0 makes index 0 the all-images bucket in both adapters and moves
				// each real album down by one.
				imageBucketLists.add(0, imageBucket);
				adapter = new Avatar_Pic_GridAdapter(this, imageBucketLists,
						cache);
				imagebucketadapter = new ImageBucketAdapter(imageBucketLists,
						cache);
				ImageBucketListView.setAdapter(imagebucketadapter);// 为ListView设置bucketadapter适配器
				pic_select.setAdapter(adapter);
			} else {
				Utils.logger("dataList", "null");
			}
		} else {
			Utils.logger("helper", "null");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed only while the album list is open. It closes the list and clears the
		// title's selected state, which tracks the list's visibility.
		if (keyCode == KeyEvent.KEYCODE_BACK && ImageBucketListView.isShown()) {
			ImageBucketListView.setVisibility(View.GONE);
			title_name.setSelected(false);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

	// The camera writes to Avatar_Pic_GridAdapter.path, which must outlive the process.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", Avatar_Pic_GridAdapter.path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the saved path so a request-1 result that arrives after the activity is
		// recreated still finds the photo file.
		Avatar_Pic_GridAdapter.path = savedInstanceState.getString("camera_path", "");
	}

	// 释放缓存
	protected void onDestroy() {
		if (cache != null)
			cache.clearCache();
		super.onDestroy();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks an external app through the CROP action for a 1:1 crop scaled to 150x150, with the
		// bitmap returned inside the result Intent through return-data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		try {
			// Request code 3 matches the crop case in onActivityResult. If no app handles the
			// action, the exception is caught and a toast is shown.
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			Toast.makeText(this, "没有找到裁剪应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is handled as a capture saved at Avatar_Pic_GridAdapter.path, and that file
		// goes on to cropping.
		case 1:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(new File(Avatar_Pic_GridAdapter.path)));
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {

				// The crop result must carry an Intent, because the bitmap travels inside it.
				if (data != null) {
					this.setPicToView(data);
				} else {
					Toast.makeText(this, "图片生成失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	// 返回到需要的界面
	private void setPicToView(Intent picdata) {
		// picdata返回的数据
		this.setResult(RESULT_OK, picdata);
		// The crop Intent is passed back unchanged as this activity's result, and the picker then
		// closes.
		this.finish();
	}

}

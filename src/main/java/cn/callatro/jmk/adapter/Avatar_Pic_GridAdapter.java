/*
 * Shows the images of the currently selected bucket in a grid, and when the first bucket is
 * selected it adds a leading camera cell. Tapping the camera cell creates a timestamped file in
 * the cache directory, stores its path in the static path field and starts image capture with
 * TAKE_PICTURE. Tapping a photo cell starts a crop request for that image with request code 3.
 * Both launches cast the context to Activity, so results arrive in that Activity's
 * onActivityResult, and setSelection switches the bucket and redraws.
 */
package cn.callatro.jmk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;
import cn.callatro.jmk.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Avatar_Pic_GridAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();

	private LayoutInflater inflater;

	private Context context;

	public static final String PHOTO_PATH = "PATH";

	public static final int TAKE_PICTURE = 1;
	
	public static final int MEDIA_TYPE_IMAGE = 1;

	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Last camera output path written by photo(); it is static, so it is shared by every instance
	 * and a later capture overwrites it.
	 */
	public static String path = "";

	public Avatar_Pic_GridAdapter(Context context,
			List<ImageBucket> lists, CopyOfBitmapCache cache) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.cache = cache;
	}

	List<ImageBucket> lists;
	CopyOfBitmapCache cache;

	/**
	 * Index into lists of the bucket on display; bucket 0 is the only one that gets the camera
	 * cell.
	 */
	int selection = 0;

	@Override
	public int getCount() {

		// Needs a non-empty lists and a selection in range. Example: bucket 0 with 5 images gives
		// 6 cells, while any other bucket with 5 images gives 5.
		List<ImageItem> item = lists.get(selection).imageList;

		if (selection == 0) {
			return item.size() + 1;

		} else {
			return item.size();

		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ssp_pic_grid_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.img);
			holder.btn = (ImageButton) convertView
					.findViewById(R.id.ssp_pic_btn);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final List<ImageItem> items = lists.get(selection).imageList;
		// The button is hidden on every bind, including recycled rows.
		holder.btn.setVisibility(View.GONE);

		if (selection == 0) {
			if (position == 0) {
				holder.iv.setImageResource(R.drawable.ssp_camera_bg);
				holder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photo();
					}
				});
			} else {
				// Position 0 is the camera cell, so positions shift by one: position 3 shows image
				// index 2.
				final ImageItem item = items.get(position - 1);
				
				cache.DisplayImage(item.thumbnailPath, item.imagePath, holder.iv);
				final ViewHolder holder1 = holder;
				holder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
		 				// Any tag on the ImageView is taken to mean the image is gone, so a toast
		 				// is shown instead of cropping.
		 				if(holder1.iv.getTag()!=null){
		 					Toast.makeText(context, "该图片已被删除", Toast.LENGTH_SHORT).show();
		 					
		 				}else{
		 					startPhotoZoom(Uri.fromFile(new File(
									item.imagePath)));
		 					}
					}
				});
			}
		} else {
			final ImageItem item = items.get(position);
			
			cache.DisplayImage(item.thumbnailPath, item.imagePath, holder.iv);
			final ViewHolder holder1 = holder;
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	 				if(holder1.iv.getTag()!=null){
	 					Toast.makeText(context, "该图片已被删除", Toast.LENGTH_SHORT).show();
	 					
	 				}else{
	 					startPhotoZoom(Uri.fromFile(new File(
								item.imagePath)));
	 					}
				}
			});
		}

		return convertView;
	}
 
	public void photo() {
		 Intent openCameraIntent = new Intent(
		 MediaStore.ACTION_IMAGE_CAPTURE);
		
		 File file=getOutputMediaFile(MEDIA_TYPE_IMAGE);
		 // A null file means the directory could not be made, so no capture is started and path
		 // keeps its old value.
		 if (file == null) {
		 	return;
		 }
	
		 // The path is saved before launch because the capture writes to EXTRA_OUTPUT, and the
		 // result handler needs this path to find the file.
		 path = file.getPath();
		
		
		 Uri imageUri = Uri.fromFile(file);
		 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		 ((Activity) context).startActivityForResult(openCameraIntent,
		 TAKE_PICTURE);
	}

	/**
	 * Builds a File object only and does not create the file itself. Names use a per-second
	 * timestamp, so two calls in the same second give the same name. Any type other than image or
	 * video returns null.
	 */
	public static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		
		 File mediaStorageDir=null;
		 try {
			 mediaStorageDir=new File(FileUtil.CACHEPATH);
		 
		 	Log.d("LOG_TAG", "Successfully created mediaStorageDir: " + mediaStorageDir);
		 } catch (Exception e) {
		 	e.printStackTrace();
		 	Log.d("LOG_TAG", "Error in Creating mediaStorageDir: " + mediaStorageDir);
		 }
		 // Create the storage directory if it does not exist
		 if (!mediaStorageDir.exists()) {
		 	// Returns null when mkdirs fails.
		 	if (!mediaStorageDir.mkdirs()) {
		 		Log.d("LOG_TAG", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
		 		return null;
		 	}
		 	
		 	// 用户建一个.nomedia文件,防止系统媒体扫描仪应用此类目录下的媒体文件
			File f = new File(mediaStorageDir, ".nomedia");
			// The .nomedia marker is only made when the directory is newly created, and a failure
			// to create it is only printed.
			if (!f.exists()) { 
				try {
					f.createNewFile(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		 }
		
		 // Create a media file name
		 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		 File mediaFile;
		 if (type == MEDIA_TYPE_IMAGE) {
		 	mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		 		"IMG_"+ timeStamp + ".jpg");
		 } else if (type == MEDIA_TYPE_VIDEO) {
		 	mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		 		"VID_"+ timeStamp + ".mp4");
		 } else {
		 	return null;
		 }
		
		 return mediaFile;
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop scaled to 150x150, with return-data true so the cropped bitmap
		// comes back in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, 3);
	}

	/**
	 * Callers must pass a valid bucket index; notifyDataSetChanged rebuilds the grid, including
	 * whether the camera cell is shown.
	 */
	public void setSelection(int index) {
		this.selection = index;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView iv;
		ImageButton btn;
	}
}

/*
 * Shows the images of one bucket from a list of image buckets as a grid, and lets the user pick up
 * to six of them. Bucket 0 also gets a camera tile in its first cell. Tapping a thumbnail opens
 * SSPImageActivity with that image's path. Tapping a cell's button toggles the selection, keeping
 * item.isSelected, selectTotal and map in step and reporting each new count through TextCallback.
 * The camera tile starts an image capture into a timestamped file and keeps that file's path in
 * the static field path. setSelection switches the bucket being shown.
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
import cn.callatro.jmk.activity.ssp.SSPImageActivity;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;
import cn.callatro.jmk.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SSP_Pic_GridAdapter extends BaseAdapter {

	// 拍照辅助定义的常量
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Static, so every adapter instance shares it. Each photo() call that gets a file overwrites
	 * it, and it stays empty until then.
	 */
	public static String path = "";
	public static final String PHOTO_PATH = "PATH";
	/**
	 * Request code for startActivityForResult. It has the same value as MEDIA_TYPE_IMAGE but a
	 * separate role.
	 */
	public static final int TAKE_PICTURE = 1;

	final String TAG = getClass().getSimpleName();

	private TextCallback textcallback = null;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Used as a set of the selected image paths, since each key is stored as its own value.
	 * Deselecting removes the entry by the same path.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	/**
	 * Seeded from SelectSize, so selections made earlier count toward the cap of six.
	 */
	private int selectTotal = 0;

	List<ImageBucket> lists;
	/**
	 * Index into lists of the bucket being shown. Index 0 is the only bucket with a camera cell.
	 */
	int selection = 0;
	CopyOfBitmapCache cache;

	public SSP_Pic_GridAdapter(Context context, List<ImageBucket> lists,
			int SelectSize, CopyOfBitmapCache cache) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.cache = cache;
		this.selectTotal = SelectSize;
	}

	/**
	 * The result is the number of cells. For example, bucket 0 holding 10 images gives 11 cells,
	 * while any other bucket with 10 images gives 10.
	 */
	@Override
	public int getCount() {
		// 判断当前显示的文件夹
		List<ImageItem> items = lists.get(this.selection).imageList;
		// 第一个文件夹额外显示拍照入口
		if (this.selection == 0)
			// 图片总数 + 拍照
			return items.size() + 1;
		else
			// 返回图片总数
			return items.size();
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
		ViewHolder holder = null;
		final ViewHolder boundHolder;
		// A recycled view reuses the holder stored in its tag, so the view lookups only run when a
		// cell is first inflated.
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

		// 显示图片
		List<ImageItem> items = lists.get(this.selection).imageList;
		// Outside bucket 0, cell positions map straight onto image indexes.
		if (selection != 0) {
			// 其他文件夹的图片，没有拍照入口
			holder.btn.setVisibility(View.VISIBLE);
			final ImageItem item = items.get(position);
			// 动态设置图片
			cache.DisplayImage(item.thumbnailPath, item.imagePath, holder.iv);
			boundHolder = holder;
			// 图片预览
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any non-null tag on the ImageView is treated as a deleted image, so the
					// preview is refused with a toast.
					if (boundHolder.iv.getTag() != null)
						Toast.makeText(context, "该图片已被删除",
								Toast.LENGTH_SHORT).show();
					else {
						Intent intent_image = new Intent(context,
								SSPImageActivity.class);
						intent_image.putExtra("image_URL", item.imagePath);
						context.startActivity(intent_image);
					}
				}
			});

			// 设置状态
			holder.btn.setSelected(item.isSelected);
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (boundHolder.iv.getTag() != null)
						Toast.makeText(context, "该图片已被删除",
								Toast.LENGTH_SHORT).show();
					else {
						// 图片路径
						String path = items.get(position).imagePath;

						// Below the cap a tap flips the selection either way. At the cap a tap can
						// only deselect. For example, with selectTotal at 5, selecting an image
						// makes it 6. A further tap on an unselected image then only shows a
						// toast, and a tap on a selected one brings the count back to 5.
						if (selectTotal < 6) {
							item.isSelected = !item.isSelected;
							boundHolder.btn.setSelected(item.isSelected);
							if (item.isSelected) {
								selectTotal++;
								if (textcallback != null)
									textcallback.onListen(selectTotal);
								map.put(path, path);
							} else if (!item.isSelected) {
								selectTotal--;
								if (textcallback != null)
									textcallback.onListen(selectTotal);
								map.remove(path);
							}
						} else if (selectTotal >= 6) {
							if (item.isSelected) {
								item.isSelected = !item.isSelected;
								boundHolder.btn.setSelected(false);
								selectTotal--;
								if (textcallback != null)
									textcallback.onListen(selectTotal);
								map.remove(path);
							} else {
								Toast.makeText(context, "最多选择6张图片",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				}
			});
		} else {
			// 第一个文件夹：首位为拍照入口
			if (position == 0) {
				// Position 0 of bucket 0 is the camera tile, which has no selection button.
				holder.iv.setImageResource(R.drawable.ssp_camera_bg);// 拍照图片
				holder.btn.setVisibility(View.GONE);
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Capture is blocked only when the count equals 6.
						if (selectTotal == 6)
							Toast.makeText(context, "最多选择6张图片",
									Toast.LENGTH_SHORT).show();
						else {
							photo();
						}
					}
				});

			} else {
				holder.btn.setVisibility(View.VISIBLE);
				// The camera tile takes position 0, so image indexes are shifted down by one here.
				final ImageItem item = items.get(position - 1);
				cache.DisplayImage(item.thumbnailPath, item.imagePath,
						holder.iv);
				boundHolder = holder;
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (boundHolder.iv.getTag() != null)
							Toast.makeText(context, "该图片已被删除",
									Toast.LENGTH_SHORT).show();
						else {
							Intent intent_image = new Intent(context,
									SSPImageActivity.class);
							intent_image.putExtra("image_URL", item.imagePath);
							context.startActivity(intent_image);
						}
					}
				});

				// 设置状态
				holder.btn.setSelected(item.isSelected);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (boundHolder.iv.getTag() != null)
							Toast.makeText(context, "该图片已被删除",
									Toast.LENGTH_SHORT).show();
						else {
							// 图片路径
							String path = items.get(position - 1).imagePath;
							// Same selection rules as for the other buckets, with the path read at
							// position - 1.
							if (selectTotal < 6) {
								item.isSelected = !item.isSelected;
								boundHolder.btn.setSelected(item.isSelected);
								if (item.isSelected) {
									selectTotal++;
									if (textcallback != null)
										textcallback.onListen(selectTotal);
									map.put(path, path);
								} else if (!item.isSelected) {
									selectTotal--;
									if (textcallback != null)
										textcallback.onListen(selectTotal);
									map.remove(path);
								}
							} else if (selectTotal >= 6) {
								if (item.isSelected) {
									item.isSelected = !item.isSelected;
									boundHolder.btn.setSelected(false);
									selectTotal--;
									if (textcallback != null)
										textcallback.onListen(selectTotal);
									map.remove(path);
								} else {
									Toast.makeText(context, "最多选择6张图片",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * Receives the updated selection count after each select or deselect.
	 */
	public static interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	// 拍照
	public void photo() {
		// Returns without launching anything if no output file could be made. The context is cast
		// to Activity, so the adapter must be built with an Activity. The capture result comes
		// back to that Activity with request code TAKE_PICTURE.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		if (file == null)
			return;
		path = file.getPath(); // 记录文件名（路径）
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		((Activity) context).startActivityForResult(openCameraIntent,
				TAKE_PICTURE);
	}

	// 产生文件名
	public static File getOutputMediaFile(int type) {
		// Builds a File for the cache directory and creates the directory if it is missing. It
		// returns null when mkdirs fails or the type is unknown.
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(FileUtil.CACHEPATH);
			Log.d("LOG_TAG", "Successfully created mediaStorageDir: "
					+ mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("LOG_TAG", "Error in Creating mediaStorageDir: "
					+ mediaStorageDir);
		}
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("LOG_TAG",
						"failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
			// add .nomedia file, so the photos are invisible to other apps
			File nomedia = new File(mediaStorageDir, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		File mediaFile = null;
		// Only MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO produce a file, with a .jpg or .mp4 name. Any
		// other type returns null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Caches a cell's views in its tag so recycled cells skip the findViewById calls.
	 */
	private class ViewHolder {
		ImageView iv;
		ImageButton btn;
	}

	/**
	 * The index must be valid for lists, or getCount will throw. Invalidating forces a full
	 * rebuild, because both the cell count and the position mapping change between buckets.
	 */
	public void setSelection(int position) {
		this.selection = position;
		this.notifyDataSetInvalidated();
	}
}

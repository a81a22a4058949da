/*
 * Singleton that reads MediaStore into a flat list of pictures and into folders keyed by
 * BUCKET_ID, and joins each picture to its thumbnail path. init must be given a Context before the
 * first call to a getter, because both queries run through its ContentResolver. The getters
 * rebuild when asked to refresh or when nothing has been built yet. They return new lists, while
 * the ImageItem and ImageBucket objects inside are the cached ones.
 */
package cn.callatro.jmk.pic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures, read once from MediaStore (again when asked to refresh) and grouped into
 * one ImageBucket per folder. Newest pictures come first.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageItem> itemList = new ArrayList<ImageItem>();
	private Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later init calls change nothing.
		if (cr == null)
			cr = context.getContentResolver();
	}

	private void buildImagesBucketList() {
		// Maps image id to thumbnail file path, read before the pictures so that each picture can
		// be matched in one pass.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		// A null cursor leaves the map empty, and every picture then gets a null thumbnailPath.
		if (cur != null) {
			while (cur.moveToNext())
				thumbnails.put(cur.getString(0), cur.getString(1));
			cur.close();
		}
		// Cleared before refilling so a refresh does not add the pictures a second time.
		itemList.clear();
		bucketList.clear();
		cur = cr.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME }, null, null,
				Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(1);
				// Null when MediaStore holds no thumbnail row for this image id.
				item.thumbnailPath = thumbnails.get(item.imageId);
				// Folders are keyed by BUCKET_ID, not by display name, so two folders with the
				// same name stay apart. The LinkedHashMap keeps first-seen order, so the folder
				// holding the newest picture comes first.
				ImageBucket bucket = bucketList.get(cur.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(cur.getString(2), bucket);
				}
				bucket.imageList.add(item);
				// count grows along with imageList, so it always equals the number of pictures in
				// the folder.
				bucket.count++;
				itemList.add(item);
			}
			cur.close();
		}
		// Set even when a query returned null, so an empty result is not queried again until
		// refresh is true.
		hasBuildImagesBucketList = true;
	}

	/** All pictures, newest first. */
	public List<ImageItem> getImagesItemList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList)
			buildImagesBucketList();
		// A copy, so callers can add, remove or reorder without changing the cached list.
		return new ArrayList<ImageItem>(itemList);
	}

	/** A new list of the folders, which the caller may add to. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList)
			buildImagesBucketList();
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}

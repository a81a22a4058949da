package cn.callatro.jmk.activity.function;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.pic.AlbumHelper;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;

/** Steps that the post, comment and like tests share. */
public class PostScreens {

	/** A neighbour registered and logged in through the app's calls: the neighbour's yid. */
	public static String neighbour(String phone, String nick) {
		Screens.backend();
		IpUtil.register(phone, "abc123", nick);
		return IpUtil.login(phone, "abc123").yid;
	}

	/** No user, no toast and no photos chosen: the state each post and repair test starts from. */
	public static void reset() {
		MyApplication.user = null;
		ShadowToast.reset();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	/** The unread count on the main screen's chat button, "" when it is hidden. */
	public static String badge(Activity main) {
		TextView unread = (TextView) main.findViewById(R.id.unread_msg_number);
		return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
	}

	/** The user comes back to this screen from the ones above it. */
	public static void back(Activity screen) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(screen);
		Screens.idle();
	}

	/** The screen that the home tab's menu entry with this mark opens, once the chosen community's menus show. */
	public static Activity menu(Activity main, int mark) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		Screens.until(() -> grid.getAdapter() != null
				&& ((MenuColumns) grid.getAdapter().getItem(0)).VillageId == MyApplication.villageColumns.Id);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((MenuColumns) grid.getAdapter().getItem(i)).Mark == mark) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
				return Screens.next();
			}
		}
		throw new AssertionError("no menu with mark " + mark);
	}

	/** The row of the screen's pull-to-refresh list whose content holds this text, or null. */
	public static View shown(Activity screen, String text) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) view.findViewById(R.id.list_item_content);
			if (content != null && content.getText().toString().contains(text))
				return view;
		}
		return null;
	}

	/** The row that shows this text, once the list has loaded. */
	public static View row(Activity screen, String text) {
		Screens.until(() -> shown(screen, text) != null);
		return shown(screen, text);
	}

	/** Opens the post of the list that shows this text. */
	public static Activity open(Activity screen, String text) {
		row(screen, text).findViewById(R.id.list_item_content).performClick();
		return Screens.next();
	}

	/** The user pulls the screen's list up for its next page. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void pullUp(Activity screen) {
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		listener.onPullUpToRefresh(pull);
		Screens.idle();
	}

	/** Taps this view of the popup the screen showed last. */
	public static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The text of the popup the screen showed last. */
	public static String popupText() {
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text)).getText().toString();
	}

	/** Selects the tab once its list has loaded (the screen loads its tabs when it opens), until the row shows. */
	public static void tab(Activity screen, int tab, String text) {
		Screens.until(() -> {
			screen.findViewById(tab).performClick();
			return shown(screen, text) != null;
		});
	}

	/** A picture file such as the camera or the gallery leaves, width x 48 pixels. */
	public static String picture(String path, int width) {
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return path;
	}

	/** The phone's gallery (the media store) holding these pictures, newest first, and the app told to read it again. */
	public static void gallery(String... paths) {
		Gallery.pictures = paths;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesItemList(true);
	}

	public static class Gallery extends ContentProvider {
		static String[] pictures;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < pictures.length; i++)
				cursor.addRow(new Object[] { String.valueOf(i + 1), pictures[i], "camera", "相机" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

/*
 * Application subclass that holds process-wide static state (current user, tokens, picture size)
 * and saves token and user updates to SharedPreferences. The instance initializer records the
 * instance as soon as the platform constructs the application, so getInstance_2 works from then
 * on. onCreate then registers the crash handler, opens the preferences, loads the stored WY and BX
 * tokens and resolves the picture size. Both update methods write through the editor that onCreate
 * sets, so they rely on onCreate having run.
 */
package cn.callatro.jmk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.User;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.data.columns.VillageColumns;

import com.easemob.chatuidemo.DemoApplication;

public class MyApplication extends DemoApplication {
	public static final String WLBJ = "您的网络状态不佳，请稍后重试";
	private static MyApplication myApplication;
	public static HouseColumns house;
	public static VillageColumns villageColumns;
	public static User user;
	public static Bitmap avatar;
	public static String TOKEN_BX;
	public static String TOKEN_WY;

	public static String appid;
	/**
	 * 显示图片的像素大小
	 * 
	 */
	public static int pic_size;
	private SharedPreferences.Editor editor;
	public SharedPreferences shared;

	public static DemoApplication getInstance() {
		return getInstance_2();
	}

	@Override
	public void onTerminate() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Utils.logger("low memory", "low memory");
	}

	/**
	 * Throws IllegalStateException when called before the application object has been constructed.
	 */
	public static MyApplication getInstance_2() {
		if (myApplication == null) {
			throw new IllegalStateException();
		}
		return myApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		editor = SharedPreferencesUtils.getEditor(this);
		shared = SharedPreferencesUtils.getSharedPreferences(this);

		// 读取token
		TOKEN_WY = shared.getString("token_WY", "");
		TOKEN_BX = shared.getString("token_BX", "");
		pic_size = getResources().getDimensionPixelOffset(R.dimen.pic_suofang);
		// Falls back to 256 pixels when the dimension resource resolves to zero or less.
		if (pic_size <= 0) {
			pic_size = 256;
		}
	}

	{
		myApplication = this;
	}

	/**
	 * 更新token
	 */
	@Override
	public void update(String token, int wy) {
		// wy selects which token is replaced: 0 user, 1 SQ, 2 WY, 3 BX, and any other value
		// changes nothing. Each case sets the static field and commits it under its own preference
		// key.
		switch (wy) {
		case 0:
			TOKEN_USER = token;
			editor.putString("token_USER", token);
			editor.commit();
			break;
		case 1:
			TOKEN_SQ = token;
			editor.putString("token_SQ", token);
			editor.commit();
			break;
		case 2:
			TOKEN_WY = token;
			editor.putString("token_WY", token);
			editor.commit();
			break;
		case 3:
			TOKEN_BX = token;
			editor.putString("token_BX", token);
			editor.commit();
			break;

		default:
			break;
		}

	}

	public void update(User user_update) {
		// Reuses an existing static User, so only id, login_name and phone are overwritten and its
		// other fields keep their values.
		if (user == null)
			user = new User();
		user.id = user_update.id;
		user.login_name = user_update.login_name;
		user.phone = user_update.phone;

		// Saved under the keys Id, Phone and LoginName; commit writes them synchronously.
		editor.putLong("Id", user_update.id);
		editor.putString("Phone", user_update.phone);
		editor.putString("LoginName", user_update.login_name);
		editor.commit();
	}

}

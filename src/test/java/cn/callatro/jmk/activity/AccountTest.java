/*
 * Drives the account screens end to end against server.Backend: register, log in, reset and change
 * password, rename, change avatar, log out, notification settings and refused input. Clicks hand
 * work to app threads and the main looper, so each test waits with Screens.until or Screens.await
 * before asserting. The helpers at the bottom connect screens: main logs a user in, loginScreen
 * gets past the guide, smsCode reads a code from the backend's SMS record, and returnTo passes a
 * finished screen's result back. Screens.backend() keeps one backend for the whole test class, so
 * each test uses its own phone numbers to avoid clashing with earlier registrations.
 */
package cn.callatro.jmk.activity;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.User;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.services.XGMessageReceiver;
import cn.callatro.jmk.utils.FileUtil;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.tencent.android.tpush.XGPushTextMessage;

@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test: starts or reuses the backend and clears static state (user, avatar,
	 * chat options) that would otherwise carry over from an earlier test in the same process.
	 */
	@Before
	public void reset() {
		Screens.backend();
		MyApplication.user = null;
		MyApplication.avatar = null;
		EMChatManager.getInstance().setChatOptions(new EMChatOptions());
	}

	@Test
	public void registerWithTheSmsCodeFillsTheLoginForm() {
		String phone = "13900060001";
		Activity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		Activity register = Screens.next();
		type(register, R.id.username, "注册六一");
		type(register, R.id.tel, phone);
		register.findViewById(R.id.hqyzm).performClick();
		// smsCode waits until the backend has recorded the SMS that the hqyzm click requested.
		type(register, R.id.yzm, smsCode(phone));
		type(register, R.id.pass, "reg123");
		type(register, R.id.repeat_pass, "reg123");
		((CheckBox) register.findViewById(R.id.aggress)).setChecked(true);
		register.findViewById(R.id.ok).performClick();
		// The finished register screen hands its result to login, which fills the username field
		// with the phone number.
		returnTo(login, register);
		assertEquals(phone, text(login, R.id.username));

		type(login, R.id.password, "reg123");
		login.findViewById(R.id.login).performClick();
		assertTrue(Screens.await() instanceof MainActivity);
	}

	@Test
	public void loginOpensTheMainScreenAndTheNextStartLogsInBySelf() {
		Activity main = main("13900060002", "abc123", "登录六二");
		assertTrue(Screens.describe(main), main instanceof MainActivity);

		// Clearing the user makes the next start log in again; it must do so by itself, and the
		// last LoginService broadcast must carry SUCCESS.
		MyApplication.user = null;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Screens.await() instanceof MainActivity);
		assertEquals(LoginService.SUCCESS, lastLoginFlag());
	}

	@Test
	public void wrongPasswordOrUnknownPhoneStaysOnTheLoginScreen() {
		IpUtil.register("13900060011", "right1", "登录六一");
		Activity login = loginScreen();
		type(login, R.id.username, "13900060011");
		type(login, R.id.password, "wrong1");
		login.findViewById(R.id.login).performClick();
		// Waits on the LoginService broadcast flag (MMCW) rather than the toast; lastLoginFlag
		// reads the newest LOGIN broadcast.
		Screens.until(() -> lastLoginFlag() == LoginService.MMCW);
		assertEquals("请核对用户名密码", ShadowToast.getTextOfLatestToast());

		// The same password on a phone that was never registered yields WZC instead.
		type(login, R.id.username, "13900060012");
		login.findViewById(R.id.login).performClick();
		Screens.until(() -> lastLoginFlag() == LoginService.WZC);
		assertEquals("该用户还未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No screen was requested, so the user stays on login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeThenLogsIn() {
		String phone = "13900060021";
		IpUtil.register(phone, "old123", "忘记六一");
		Activity login = loginScreen();
		login.findViewById(R.id.forget).performClick();
		Activity forget = Screens.next();
		type(forget, R.id.tel, phone);
		forget.findViewById(R.id.hqyzm).performClick();
		type(forget, R.id.yzm, smsCode(phone));
		type(forget, R.id.pass, "new456");
		type(forget, R.id.repeat_pass, "new456");
		forget.findViewById(R.id.ok).performClick();
		returnTo(login, forget);
		assertEquals(phone, text(login, R.id.username));

		type(login, R.id.password, "new456");
		login.findViewById(R.id.login).performClick();
		assertTrue(Screens.await() instanceof MainActivity);
	}

	@Test
	public void passwordChangedFromTheSlideMenuAsksToLogInWithTheNewOne() {
		Activity main = main("13900060031", "old123", "改密六一");
		main.findViewById(R.id.title_menu).performClick();
		main.findViewById(R.id.slide_xgmm).performClick();
		Activity edit = Screens.next();
		type(edit, R.id.old, "old123");
		type(edit, R.id.new_pass, "new456");
		type(edit, R.id.repeat_pass, "new456");
		edit.findViewById(R.id.ok).performClick();
		// A successful change leaves the main screen and reopens login with the phone already
		// filled in.
		Activity login = Screens.await();
		assertTrue(login instanceof LoginActivity);
		assertEquals("13900060031", text(login, R.id.username));

		type(login, R.id.password, "new456");
		login.findViewById(R.id.login).performClick();
		assertTrue(Screens.await() instanceof MainActivity);
	}

	@Test
	public void nicknameChangedFromTheMeTabShowsThereAndAtTheNextStart() {
		Activity main = main("13900060041", "nick12", "昵称六一");
		View me = meTab(main);
		me.findViewById(R.id.edit_nick).performClick();
		Activity nick = Screens.next();
		assertEquals("昵称六一", text(nick, R.id.edit));
		type(nick, R.id.edit, "新昵称六一");
		// ssp_bottom saves the nickname; the me tab must show the new name once the screen
		// returns.
		nick.findViewById(R.id.ssp_bottom).performClick();
		returnTo(main, nick);
		assertEquals("新昵称六一", ((TextView) me.findViewById(R.id.slide_name)).getText().toString());

		MyApplication.user = null;
		// After a fresh start the name comes back from the server-side login.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals("新昵称六一", text(Screens.await(), R.id.slide_name));
	}

	@Test
	public void avatarPickedCroppedAndUploadedLoadsFromTheServer() {
		Activity main = main("13900060051", "ava123", "头像六一");
		// The avatar is driven by a raw ACTION_DOWN touch rather than performClick.
		meTab(main).findViewById(R.id.slide_avatar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity select = Screens.next();
		((GridView) select.findViewById(R.id.pic_select)).getChildAt(0).findViewById(R.id.img).performClick();
		// The first grid cell asks for the camera; its EXTRA_OUTPUT Uri names the file the photo
		// must land in.
		Intent camera = shadowOf(select).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Writes a 400x300 bitmap to that file, as a camera app would, before reporting RESULT_OK.
		FileUtil.saveBitmap(photo, ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result the app starts a crop on the same Uri.
		Intent crop = shadowOf(select).getNextStartedActivity();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// The crop result carries a 150x150 bitmap in "data", which the app uploads.
		shadowOf(select).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 150, 150, false)));
		returnTo(main, select);
		Screens.until(() -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));

		// Deleting the local picture folder forces the avatar to load from the server. A width of
		// 150 rather than 400 proves it is the uploaded crop.
		FileUtil.deleteDir(new File(FileUtil.PICPATH));
		MyApplication.user = null;
		MyApplication.avatar = null;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity again = Screens.await();
		Screens.until(() -> MyApplication.avatar != null);
		assertEquals(150, MyApplication.avatar.getWidth());
		assertEquals(MyApplication.avatar, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.slide_avatar)).getDrawable()).getBitmap());
	}

	@Test
	public void exitFromTheSlideMenuReturnsToLoginAndTheNextStartStaysThere() {
		Activity main = main("13900060061", "exit12", "退出六一");
		main.findViewById(R.id.title_menu).performClick();
		main.findViewById(R.id.slide_exit).performClick();
		Activity exit = Screens.next();
		exit.findViewById(R.id.ok).performClick();
		returnTo(main, exit);
		assertTrue(main.isFinishing());
		assertTrue(Screens.next() instanceof LoginActivity);

		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Screens.next() instanceof LoginActivity);
	}

	@Test
	public void notificationSettingsStayAsSet() {
		Activity main = main("13900060071", "noti12", "提醒六一");
		main.findViewById(R.id.title_menu).performClick();
		main.findViewById(R.id.slide_xxtz).performClick();
		Activity noti = Screens.next();
		assertTrue(((ToggleButton) noti.findViewById(R.id.sound)).isChecked());
		noti.findViewById(R.id.sound).performClick();
		// Turning sound off shows "取消成功" right away.
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// A push with MessageId 2 must produce notification 2 with the DEFAULT_SOUND bit clear.
		new XGMessageReceiver().onTextMessage(noti, new XGPushTextMessage("{\"code\":1,\"data\":{\"MessageId\":2}}", null));
		NotificationManager notifications = (NotificationManager) noti.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).getNotification(2).defaults & Notification.DEFAULT_SOUND);
		noti.findViewById(R.id.back).performClick();

		meTab(main).findViewById(R.id.slide_xxtz).performClick();
		Activity again = Screens.next();
		// Reopened from the me tab, sound stays off and vibration stays on.
		assertFalse(((ToggleButton) again.findViewById(R.id.sound)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.verbe)).isChecked());
	}

	@Test
	public void registerRefusesAWrongCodeATakenNicknameAndATakenPhone() {
		IpUtil.register("13900060081", "taken1", "已用六一");
		Activity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		Activity register = Screens.next();
		type(register, R.id.username, "已用六一");
		type(register, R.id.tel, "13900060082");
		register.findViewById(R.id.hqyzm).performClick();
		String code = smsCode("13900060082");
		// Builds a wrong code by dropping the first digit and appending a digit different from it.
		// For example "123456" becomes "234569". The result can never equal the real code, because
		// that would require all six digits to be the same as a digit that differs from them.
		type(register, R.id.yzm, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
		type(register, R.id.pass, "reg123");
		type(register, R.id.repeat_pass, "reg123");
		((CheckBox) register.findViewById(R.id.aggress)).setChecked(true);
		register.findViewById(R.id.ok).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.yzm, code);
		register.findViewById(R.id.ok).performClick();
		Screens.until(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));

		// Moves the main looper's clock ahead 120 seconds, running its delayed posts, before a new
		// code is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		type(register, R.id.username, "新人六二");
		type(register, R.id.tel, "13900060081");
		register.findViewById(R.id.hqyzm).performClick();
		type(register, R.id.yzm, smsCode("13900060081"));
		register.findViewById(R.id.ok).performClick();
		Screens.until(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aWrongOldPasswordOrATakenNicknameChangesNothing() {
		IpUtil.register("13900060092", "other1", "别人六一");
		Activity main = main("13900060091", "mine12", "自己六一");
		// slide_xgmm is clicked without opening the menu first.
		main.findViewById(R.id.slide_xgmm).performClick();
		Activity edit = Screens.next();
		type(edit, R.id.old, "wrong1");
		type(edit, R.id.new_pass, "new456");
		type(edit, R.id.repeat_pass, "new456");
		edit.findViewById(R.id.ok).performClick();
		Screens.until(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());

		meTab(main).findViewById(R.id.edit_nick).performClick();
		Activity nick = Screens.next();
		type(nick, R.id.edit, "别人六一");
		nick.findViewById(R.id.ssp_bottom).performClick();
		Screens.until(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nick.isFinishing());

		// A direct login confirms that the server kept the old password and nickname: code 0 and
		// the original name.
		User again = IpUtil.login("13900060091", "mine12");
		assertEquals(0, again.code);
		assertEquals("自己六一", again.login_name);
	}

	/** The main screen after logging in; the village chooser it opens for a user with no village is the village job's. */
	private static Activity main(String phone, String password, String nick) {
		Activity main = Screens.loggedIn(phone, password, nick);
		// Discards the village chooser the main screen requested, so later Screens.next calls see
		// only screens the test opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** The me tab of the main screen, opened. */
	private static View meTab(Activity main) {
		// lt switches to the me tab, whose views end up inside R.id.fragment.
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		return main.findViewById(R.id.fragment);
	}

	/** The login screen of a first start past the guide. */
	private static Activity loginScreen() {
		// Storing the current version as now_version gets LoadingActivity past the guide and onto
		// login, as Screens.loggedIn also does.
		SharedPreferencesUtils.getEditor(RuntimeEnvironment.getApplication())
				.putInt("now_version", Utils.getNowVersion(RuntimeEnvironment.getApplication())).commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		return Screens.next();
	}

	/** The code in the last SMS the app sent to the phone. */
	private static String smsCode(String phone) {
		Screens.until(() -> Screens.backend().lastSms(phone) != null);
		// Takes the six digits after 验证码 in the newest SMS; for example "…验证码123456…" gives
		// "123456".
		Matcher m = Pattern.compile("验证码(\\d{6})").matcher(Screens.backend().lastSms(phone));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Waits for the screen to finish and hands its result to the screen that started it. */
	private static void returnTo(Activity caller, Activity screen) {
		Screens.until(screen::isFinishing);
		// Uses the finished screen's own intent as the request, unlike Screens.returned, which
		// looks up the intent kept by opened().
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Screens.idle();
	}

	/**
	 * Scans the app's broadcasts newest-first for the LOGIN action and returns its LOGIN_FLAG, or
	 * -1 when no such broadcast exists or the extra is missing.
	 */
	private static int lastLoginFlag() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if (LoginService.LOGIN.equals(sent.get(i).getAction()))
				return sent.get(i).getIntExtra(LoginService.LOGIN_FLAG, -1);
		return -1;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}

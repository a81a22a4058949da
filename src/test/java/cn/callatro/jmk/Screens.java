package cn.callatro.jmk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.activity.LoadingActivity;
import cn.callatro.jmk.data.db.VillageBindManager;
import cn.callatro.jmk.data.db.VillageHistoryManager;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import server.Backend;

/** The host's part in tests and the start example: runs the screens and services that the app starts. */
public class Screens {

	private static Backend backend;
	private static String backendOwner;
	private static String testClass;

	/** Called by AppTestRunner before each test. */
	public static synchronized void starting(String name) {
		testClass = name;
	}

	/** Called by AppTestRunner after each test: takes its windows down, so the app's late threads touch no live screen. */
	public static void closeWindows() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** The stand-in server on the port that strings.xml names, fresh for each test class. */
	public static synchronized Backend backend() {
		if (backend != null && !String.valueOf(testClass).equals(backendOwner)) {
			backend.stop();
			backend = null;
		}
		backendOwner = testClass;
		if (backend == null) {
			try {
				backend = Backend.start(18080);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** The stand-in server goes down; the next backend() starts a fresh one. */
	public static synchronized void serverDown() {
		backend.stop();
		backend = null;
	}

	private static NetworkInfo network;

	/** The phone loses its network (true) or gets it back (false). */
	public static void offline(boolean off) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(off ? null : network);
	}

	/** Starts the services that the app asked for, as the system would. */
	public static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!name.startsWith("cn.callatro.jmk")) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app's threads, services and main looper work until it starts a screen; that screen. */
	public static Activity await() {
		for (int i = 0; i < 200; i++) {
			startServices();
			idle();
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
				return next();
			}
			pause();
		}
		throw new AssertionError("no screen was started; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's background threads post to it). */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			startServices();
			idle();
			pause();
		}
		idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}

	/** A user registered through the app's call, past the guide, logged in from the login screen: the main screen. */
	public static Activity loggedIn(String phone, String password, String nick) {
		backend();
		SharedPreferencesUtils.getEditor(RuntimeEnvironment.getApplication())
				.putInt("now_version", Utils.getNowVersion(RuntimeEnvironment.getApplication())).commit();
		IpUtil.register(phone, password, nick);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity login = next();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return await();
	}

	/** Runs what the main looper holds, delayed posts included. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/** Launches the screen that the app asked for last, as the system would. */
	public static Activity next() {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return launch(intent);
	}

	public static Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible text views (buttons and fields included) of a screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String s = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : text.getHint());
			if (s.length() > 0) {
				texts.add(s);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The text of the text view with this id on a screen or in a view. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + " " + texts(activity);
	}

	/**
	 * A user logged in on a fresh install (no community stored yet) who chose the seed's first community
	 * (first city, first community there) on the screens the main screen opens: that main screen.
	 */
	public static Activity inCommunity(String phone, String password, String nick) {
		VillageBindManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
		VillageHistoryManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
		Activity main = loggedIn(phone, password, nick);
		choose(main, 0, 0);
		return main;
	}

	/**
	 * On the XiaoQuBDActivity that the caller opened last: picks the city and the community at these rows and
	 * binds it; the choice goes back to the caller.
	 */
	public static void choose(Activity caller, int cityRow, int villageRow) {
		Activity choose = opened(caller);
		choose.findViewById(R.id.city).performClick();
		Activity city = opened(choose);
		pick(city, cityRow);
		Activity village = opened(city);
		pick(village, villageRow);
		returned(city, village);
		returned(choose, city);
		choose.findViewById(R.id.ok).performClick();
		until(() -> choose.isFinishing());
		returned(caller, choose);
	}

	/** The screen that the caller started last, launched as the system would; its intent is kept for returned(). */
	public static Activity opened(Activity caller) {
		idle();
		ShadowActivity.IntentForResult last = shadowOf(caller).getNextStartedActivityForResult();
		Intent intent = last == null ? null : last.intent;
		while (shadowOf(caller).getNextStartedActivityForResult() != null) {
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		if (intent == null) {
			throw new AssertionError("no screen was started from " + describe(caller));
		}
		Activity activity = launch(intent);
		opened.put(activity, intent);
		return activity;
	}

	private static final Map<Activity, Intent> opened = new WeakHashMap<Activity, Intent>();

	/** Hands the result of a finished screen that opened(caller) launched back to the caller. */
	public static void returned(Activity caller, Activity done) {
		if (!done.isFinishing()) {
			throw new AssertionError("still open: " + describe(done));
		}
		shadowOf(caller).receiveResult(opened.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Waits for the screen's list R.id.list to fill, then taps the row at position. */
	public static void pick(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}
}

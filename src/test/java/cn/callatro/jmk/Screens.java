package cn.callatro.jmk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.activity.LoadingActivity;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import server.Backend;

/** The host's part in tests and the start example: runs the screens and services that the app starts. */
public class Screens {

	private static Backend backend;

	/** The stand-in server on the port that strings.xml names, one for the whole run. */
	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start(18080);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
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
		Intent last;
		while ((last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intent = last;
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

	public static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + " " + texts(activity);
	}
}

package cn.callatro.jmk.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.utils.MyApplication;

/** The housing tab (安居) in tests: a user logged in on it, and the screens its grid starts. */
public class HousingTab {

	/** A user whose phone a seed house lists, logged in, on the housing tab once it shows the house. */
	public static Activity open(String phone, String password, String nick) {
		MyApplication.user = null;
		MyApplication.house = null;
		Activity main = Screens.loggedIn(phone, password, nick);
		main.findViewById(R.id.aj).performClick();
		Screens.until(() -> Screens.text(main, R.id.shenfen).length() > 0);
		return main;
	}

	/** Taps the grid entry at position (0 报修, 1 公告, 2 客服, 3 投诉). */
	public static void tap(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Screens.idle();
	}

	/** The screen the app started last, launched as the system would, with its controller for later lifecycle steps. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> started() throws ClassNotFoundException {
		Screens.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
		Screens.idle();
		return c;
	}
}

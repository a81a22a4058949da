/*
 * Checks the update flow against a server that publishes build 1, version 1.0.0. Each test sets
 * the installed versionCode and versionName in the package manager shadow, which decides whether
 * the check at login opens UpdateActivity and whether its cancel button shows. A third test checks
 * what the manual check in the side menu reports. updateScreen drains the started activities until
 * one targets UpdateActivity, then launches that intent; found is static so the lambda can assign
 * it.
 */
package cn.callatro.jmk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.UpdateActivity;
import cn.callatro.jmk.utils.MyApplication;

/** The stand-in server publishes build 1, "1.0.0" (seed.json); each test says which build is installed. */
@RunWith(AppTestRunner.class)
public class UpdateTest {
	private static Intent found;

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	private static void installed(int build, String name) {
		Application app = RuntimeEnvironment.getApplication();
		// Changing the shadow's mutable package info makes getPackageInfo return these values at
		// the app's next check.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionCode = build;
		info.versionName = name;
	}

	/** The update screen, once the app's update check has opened it. */
	private static Activity updateScreen() {
		found = null;
		Screens.until(() -> {
			Intent i;
			// Each call removes one started intent, so the loop drains all of them and keeps the
			// last one that targets UpdateActivity; intents with no component are skipped.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(UpdateActivity.class.getName()))
					found = i;
			return found != null;
		});
		return Screens.launch(found);
	}

	@Test
	public void anOlderInstallIsToldOfTheNewVersionAtStart() {
		// Build 0 is below the published build 1 and 0.9.0 is below 1.0.0, so the update screen
		// must appear with no cancel button.
		installed(0, "0.9.0");
		Screens.loggedIn("13812000001", "abc123", "更新一");
		Activity update = updateScreen();
		assertTrue(Screens.texts(update).contains("发现新版本 1.0.0"));
		assertTrue(Screens.texts(update).contains("社区公告、报修、邻里动态"));
		assertEquals(View.GONE, update.findViewById(R.id.cancel).getVisibility());
		update.findViewById(R.id.ok).performClick();
		Intent download = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// ok must start ACTION_VIEW on the download URL from the string resources.
		assertEquals(update.getString(R.string.fir_download_url), download.getDataString());
	}

	@Test
	public void theManualCheckSaysWhenTheAppIsCurrent() {
		// No version is set here, and the check from slide_bbgx must end in the 未检测到新版本 toast.
		Activity main = Screens.loggedIn("13812000002", "abc123", "更新二");
		main.findViewById(R.id.title_menu).performClick();
		main.findViewById(R.id.slide_bbgx).performClick();
		Screens.until(() -> "未检测到新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLaterBuildOfTheSameVersionCanBePutOff() {
		// The name equals the published 1.0.0 but build 0 is lower, so the update is offered with
		// a cancel button.
		installed(0, "1.0.0");
		Activity main = Screens.loggedIn("13812000003", "abc123", "更新三");
		Activity update = updateScreen();
		assertEquals(View.VISIBLE, update.findViewById(R.id.cancel).getVisibility());
		update.findViewById(R.id.cancel).performClick();
		assertTrue(update.isFinishing());
		List<Intent> checks = new ArrayList<Intent>();
		// Catches the UPDATE broadcast of a second UpdateServiceFIR run after the update was put
		// off.
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checks.add(intent);
			}
		}, new IntentFilter(UpdateServiceFIR.UPDATE));
		main.startService(new Intent(main, UpdateServiceFIR.class));
		// Waits for a broadcast or a started screen, then requires that no screen started and that
		// UPDATE_FLAG is false; the default of true makes a missing extra fail.
		Screens.until(() -> !checks.isEmpty() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(checks.get(0).getBooleanExtra(UpdateServiceFIR.UPDATE_FLAG, true));
		main.findViewById(R.id.slide_bbgx).performClick();
		// The manual check still opens the update screen after the automatic one was put off.
		assertFalse(updateScreen().isFinishing());
	}
}

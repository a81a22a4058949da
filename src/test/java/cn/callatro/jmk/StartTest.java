/*
 * Checks the launch path: LoadingActivity first opens the four-page guide, the enter button on the
 * last page closes it and opens login, and a second launch goes straight to login. AppTestRunner
 * wraps the test with the Screens start and teardown hooks.
 */
package cn.callatro.jmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import cn.callatro.jmk.AppTestRunner;

import cn.callatro.jmk.activity.LoadingActivity;
import cn.callatro.jmk.activity.LoginActivity;
import cn.callatro.jmk.activity.YinDaoActivity;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideThenLoginAndTheNextStartSkipsTheGuide() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity guide = Screens.next();
		assertTrue(guide instanceof YinDaoActivity);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Four pages means index 3 is the last one, the page that carries the enter button.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		Screens.idle();
		guide.findViewById(R.id.enter).performClick();
		// The guide finishes itself rather than staying under the login screen.
		assertTrue(guide.isFinishing());
		assertTrue(Screens.next() instanceof LoginActivity);

		// This second launch runs in the same test, so it sees the state the first run left
		// behind.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Screens.next() instanceof LoginActivity);
	}
}

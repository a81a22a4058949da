package cn.callatro.jmk;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.callatro.jmk.activity.LoadingActivity;
import server.Backend;

/**
 * The start (the README's start command): starts the stand-in server, launches LoadingActivity as the
 * launcher would, lets the app go where it goes and prints each screen that shows and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(18080);
		try {
			Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			System.out.println("screen: " + Screens.describe(screen));
			while ((screen = Screens.next()) != null) {
				System.out.println("screen: " + Screens.describe(screen));
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				if (pager != null) {
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					Screens.idle();
					System.out.println("guide, last page: " + Screens.describe(screen));
					screen.findViewById(R.id.enter).performClick();
				}
			}
		} finally {
			backend.stop();
		}
	}
}

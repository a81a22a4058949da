/*
 * Provides the tab helpers that other tests use. tab() clicks a tab button, runs the looper and
 * returns shown(), which is the first visible page under R.id.fragment. The test visits all four
 * tabs, checks a view on each, checks that car shows on the lh tab and is gone on lt, and checks
 * that title_menu opens the SlideMenu.
 */
package cn.callatro.jmk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.views.SlideMenu;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	/** The tab page that shows now. */
	public static View shown(Activity main) {
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.fragment);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Returns the first visible page, and fails the test if none is visible.
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return pages.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shows");
	}

	public static View tab(Activity main, int id) {
		main.findViewById(id).performClick();
		Screens.idle();
		return shown(main);
	}

	@Test
	public void theFourTabsSwitch() {
		Activity main = Screens.inCommunity("13870000101", "abc123", "主屏一");
		assertNotNull(tab(main, R.id.aj).findViewById(R.id.inviteButton));
		assertNotNull(tab(main, R.id.lh).findViewById(R.id.webview));
		assertEquals(View.VISIBLE, main.findViewById(R.id.car).getVisibility());
		assertEquals("翠苑一区", ((TextView) tab(main, R.id.lt).findViewById(R.id.xqname)).getText().toString());
		// The car button is tied to the tab: it is visible after the lh tab and gone after the lt
		// tab.
		assertEquals(View.GONE, main.findViewById(R.id.car).getVisibility());
		assertNotNull(tab(main, R.id.sy).findViewById(R.id.ggmore));
		assertTrue(main.findViewById(R.id.sy).isSelected());
		main.findViewById(R.id.title_menu).performClick();
		assertTrue(((SlideMenu) main.findViewById(R.id.slide_menu)).isMenuScreenShowing());
	}
}

/*
 * Covers the notice list and the notice detail screen. list() waits for data rows, titles()
 * collects the NoticeColumns titles, open() taps a matching row and waits for the detail screen,
 * and page() reads the HTML the detail WebView was given. The test reaches the same three notices
 * from the home tab's ggmore link and from the housing tab's grid.
 */
package cn.callatro.jmk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class NoticeTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	static ListView list(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The adapter is null before the first load. A count above the header count means at least
		// one data row has arrived.
		Screens.until(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
		return list;
	}

	/** The titles a notice list shows, once loaded. */
	public static List<String> titles(Activity screen) {
		ListView list = list(screen);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof NoticeColumns) {
				titles.add(((NoticeColumns) list.getItemAtPosition(i)).Title);
			}
		}
		return titles;
	}

	/** Taps the notice with this title: the detail screen, once it shows it. */
	static Activity open(Activity screen, String title) {
		ListView list = list(screen);
		for (int i = 0; i < list.getCount(); i++) {
			// Every row whose title matches gets clicked. Each click uses a freshly built row view
			// and the row's own id.
			if (list.getItemAtPosition(i) instanceof NoticeColumns && title.equals(((NoticeColumns) list.getItemAtPosition(i)).Title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			}
		}
		Activity detail = Screens.opened(screen);
		// The detail title fills in after the screen opens, so a non-empty title marks it as
		// loaded.
		Screens.until(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		return detail;
	}

	static String page(Activity detail) {
		// The body is set through loadDataWithBaseURL, so it is read from the shadow's record
		// rather than from a URL.
		return shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeAndHousingTabsListTheNoticesOfBothSystems() {
		Activity main = Screens.inCommunity("13870000301", "abc123", "公告一");
		List<String> all = Arrays.asList("端午节社区包粽子活动", "电梯年检通知", "6月10日停水通知");
		MainScreenTest.tab(main, R.id.sy).findViewById(R.id.ggmore).performClick();
		Activity notices = Screens.opened(main);
		assertEquals(all, titles(notices));
		Activity detail = open(notices, "6月10日停水通知");
		assertEquals("6月10日停水通知", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertTrue(page(detail).contains("6月10日8:00至14:00停水"));

		GridView grid = (GridView) MainScreenTest.tab(main, R.id.aj).findViewById(R.id.grid);
		// Grid item 1 on the housing tab opens the notice list.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		notices = Screens.opened(main);
		assertEquals(all, titles(notices));
		detail = open(notices, "电梯年检通知");
		assertTrue(page(detail).contains("电梯进行年检"));
	}
}

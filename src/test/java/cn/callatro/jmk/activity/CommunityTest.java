/*
 * Checks switching the current community and the forced first choice. freshInstall empties the
 * village binding and history tables so each test starts as if on a new install. menus() reads the
 * home tab grid once it has reloaded for MyApplication.villageColumns. One test switches through
 * the title popup and checks every tab. Another switches through my communities on the lt tab. A
 * third shows that the first choice screen can only be left by closing the app screen.
 */
package cn.callatro.jmk.activity;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageBindManager;
import cn.callatro.jmk.data.db.VillageHistoryManager;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class CommunityTest {

	@Before
	public void freshInstall() {
		MyApplication.user = null;
		VillageBindManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
		VillageHistoryManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
	}

	/** The menu names the home tab shows, once it has loaded them. */
	public static List<String> menus(Activity main) {
		View home = MainScreenTest.tab(main, R.id.sy);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Records the current village id and waits until the grid's first item belongs to it, so a
		// grid left over from the previous community is never read. Because getItem(0) is read,
		// this waits forever on an empty menu grid.
		long village = MyApplication.villageColumns.Id;
		Screens.until(() -> grid.getAdapter() != null && ((MenuColumns) grid.getAdapter().getItem(0)).VillageId == village);
		List<String> names = new ArrayList<String>();
		ListAdapter menus = grid.getAdapter();
		for (int i = 0; i < menus.getCount(); i++) {
			names.add(((MenuColumns) menus.getItem(i)).ShowName);
		}
		return names;
	}

	@Test
	public void switchingThroughTheTitlePopupReloadsEveryTab() {
		Activity main = Screens.loggedIn("13870000021", "abc123", "孙丽");
		assertEquals("阳光花园", text(main, R.id.title_txt));
		View shop = MainScreenTest.tab(main, R.id.lh), me = MainScreenTest.tab(main, R.id.lt), housing = MainScreenTest.tab(main, R.id.aj);
		// The test waits for the housing tab to show a room first, so the empty xiaoqu text after
		// the switch proves a reset rather than a tab that never loaded.
		Screens.until(() -> text(housing, R.id.xiaoqu).contains("802"));
		main.findViewById(R.id.title_txt).performClick();
		assertTrue(main.findViewById(R.id.title_txt).isSelected());
		// The popup is reached through Robolectric's record of the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qhxq).performClick();
		Screens.choose(main, 0, 0);
		assertEquals("翠苑一区", text(main, R.id.title_txt));
		assertEquals(Arrays.asList("邻里活动", "二手市场", "随手拍", "停水停电", "限时秒杀"), menus(main));
		assertEquals("", text(housing, R.id.xiaoqu));
		// The shop tab's web page is reloaded with the new community's code in its query.
		assertTrue(shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl().contains("&code=101&"));
		assertEquals("翠苑一区", text(me, R.id.xqname));
	}

	@Test
	public void switchingThroughMyCommunitiesOnTheMeTab() {
		Activity main = Screens.inCommunity("13870000003", "abc123", "社区三");
		MainScreenTest.tab(main, R.id.lt).findViewById(R.id.slide_wdxq).performClick();
		Activity mine = Screens.opened(main);
		mine.findViewById(R.id.qhxq).performClick();
		Screens.choose(mine, 0, 1);
		Screens.returned(main, mine);
		assertEquals("阳光花园", text(main, R.id.title_txt));
		assertEquals(Arrays.asList("社区公告", "阳光活动"), menus(main));

		MainScreenTest.tab(main, R.id.lt).findViewById(R.id.slide_wdxq).performClick();
		mine = Screens.opened(main);
		// The second pass picks entry 1 in my communities directly, and both the title and the lt
		// tab follow it.
		Screens.pick(mine, 1);
		Screens.returned(main, mine);
		assertEquals("翠苑一区", text(main, R.id.title_txt));
		assertEquals("翠苑一区", text(MainScreenTest.shown(main), R.id.xqname));
	}

	@Test
	public void theFirstChoiceCannotBeSkipped() {
		Activity main = Screens.loggedIn("13870000005", "abc123", "社区五");
		Activity choose = Screens.opened(main);
		// The back button is hidden, so no choice can be skipped this way.
		assertEquals(View.GONE, choose.findViewById(R.id.back).getVisibility());
		choose.findViewById(R.id.village).performClick();
		// Tapping village before a city, or ok before a village, only raises a toast and the
		// screen stays.
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		choose.findViewById(R.id.ok).performClick();
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
		choose.findViewById(R.id.city).performClick();
		Activity city = Screens.opened(choose);
		Screens.pick(city, 1);
		ListView villages = (ListView) Screens.opened(city).findViewById(R.id.list);
		Screens.until(() -> villages.getAdapter() != null);
		assertEquals(1, villages.getAdapter().getCount());
		assertEquals("紫金山庄", ((VillageColumns) villages.getAdapter().getItem(0)).VName);
		// Finishing the choice screen without a choice also finishes the main screen.
		choose.finish();
		Screens.returned(main, choose);
		assertTrue(main.isFinishing());
	}
}

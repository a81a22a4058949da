/*
 * Checks, under Robolectric, that a user logged into a community sees four things: that
 * community's title and menu labels, a three-page banner, the notice line, and a feed that holds
 * one title but not the other. It then checks that the fourth menu entry opens the notice list
 * with the one expected notice.
 */
package cn.callatro.jmk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.CommunityTest;
import cn.callatro.jmk.activity.MainScreenTest;
import cn.callatro.jmk.activity.NoticeListActivity2;
import cn.callatro.jmk.activity.NoticeTest;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class HomeTabTest {

	@Before
	public void reset() {
		// MyApplication.user is static, so clearing it before each test keeps one test's login
		// from reaching the next.
		MyApplication.user = null;
	}

	@Test
	public void homeShowsTheCommunitysBannerMenusAndFeed() {
		Activity main = Screens.inCommunity("13870000201", "abc123", "首页一");
		assertEquals("翠苑一区", Screens.text(main, R.id.title_txt));
		assertEquals(Arrays.asList("邻里活动", "二手市场", "随手拍", "停水停电", "限时秒杀"), CommunityTest.menus(main));
		View home = MainScreenTest.shown(main);
		ViewPager banner = (ViewPager) home.findViewById(R.id.sy_gg);
		ListView feed = (ListView) home.findViewById(R.id.list);
		// The banner and feed adapters exist only after their loads finish, so the test waits for
		// both before reading counts or items.
		Screens.until(() -> banner.getAdapter() != null && feed.getAdapter() != null);
		assertEquals(3, banner.getAdapter().getCount());
		assertTrue(Screens.texts(main).contains("  社区公告      端午节社区包粽子活动"));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			titles.add(((MessageColumns) feed.getAdapter().getItem(i)).Title);
		}
		// The feed must hold the first title and not the second; on failure the message shows
		// every title that was found.
		assertTrue(titles.toString(), titles.contains("翠苑街道便民服务指南") && !titles.contains("阳光花园停车新规"));
		assertTrue(Screens.texts(main).contains("翠苑街道便民服务指南"));

		GridView menus = (GridView) home.findViewById(R.id.gridView);
		// Position 3 is passed as both position and id, with the item view built from the adapter
		// because no row view was laid out to click.
		menus.performItemClick(menus.getAdapter().getView(3, null, menus), 3, 3);
		Activity notices = Screens.opened(main);
		assertEquals(NoticeListActivity2.class, notices.getClass());
		assertEquals(Arrays.asList("6月10日停水通知"), NoticeTest.titles(notices));
	}
}

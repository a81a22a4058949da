/*
 * Checks where the app's web screens point: the shop tab's URL, the pages opened by its links and
 * by the cart button, a home-feed article opened in the browser screen, and the user agreement
 * fetched at registration. loaded reads, through the Robolectric shadow, the last URL given to the
 * WebView with id web inside a view. Each test reaches its page by clicking in the app and taking
 * the activity that click opened.
 */
package cn.callatro.jmk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

@RunWith(AppTestRunner.class)
public class WebTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	/**
	 * Returns null if that web view was never asked to load a URL; callers pass the opened page's
	 * decor view so the lookup covers the whole window.
	 */
	static String loaded(View page) {
		return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void shopTabLoadsTheCommunitysPageAndItsLinksOpen() {
		Activity main = Screens.inCommunity("13870000401", "abc123", "网页一");
		// The signed-in user's yid is part of both the shop URL and the cart URL, so it is read
		// right after sign-in.
		String yid = MyApplication.user.yid;
		WebView shop = (WebView) MainScreenTest.tab(main, R.id.lh).findViewById(R.id.webview);
		assertEquals(IpUtil.SHANGQUAN_URL + "/Template/teml/classifyIndex5.html?storeId=1&hxId=" + yid + "&code=101&smId=0",
				shadowOf(shop).getLastLoadedUrl());
		String link = IpUtil.SHANGQUAN_URL + "/Template/teml/goods.html?id=7";
		// Calling the client's override hook directly acts as a tap on a shop link; the app must
		// open it in a new page with no title bar and with isroot=true appended.
		shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, link);
		Activity page = Screens.opened(main);
		assertEquals(View.GONE, page.findViewById(R.id.web_title).getVisibility());
		assertEquals(link + "&isroot=true", loaded(page.getWindow().getDecorView()));

		main.findViewById(R.id.car).performClick();
		page = Screens.opened(main);
		assertEquals(IpUtil.SHANGQUAN_URL + "/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/shoppingCart.html?HXID=" + yid
				+ "&agentId=1", loaded(page.getWindow().getDecorView()));
	}

	@Test
	public void anArticleOfTheHomeFeedOpensInTheBrowserScreen() {
		Activity main = Screens.inCommunity("13870000402", "abc123", "网页二");
		ListView feed = (ListView) MainScreenTest.tab(main, R.id.sy).findViewById(R.id.list);
		Screens.until(() -> feed.getAdapter() != null);
		int row = 0;
		// Scans rows from zero until it finds the article with this title; that row index is then
		// used both to build the row's view and to click it.
		while (!"翠苑街道便民服务指南".equals(((MessageColumns) feed.getAdapter().getItem(row)).Title)) {
			row++;
		}
		feed.performItemClick(feed.getAdapter().getView(row, null, feed), row, feed.getAdapter().getItemId(row));
		Activity page = Screens.opened(main);
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_title).getVisibility());
		// Unlike shop links, the article opens with its title bar visible, and its URL carries the
		// article's id.
		assertEquals(IpUtil.SQ_API + "/Home/News?id=1", loaded(page.getWindow().getDecorView()));
	}

	@Test
	public void theAgreementComesFromTheServer() {
		Screens.backend();
		// Stores the app's current version under now_version before LoadingActivity starts; the
		// test then expects the next screen to be the login.
		SharedPreferencesUtils.getEditor(RuntimeEnvironment.getApplication())
				.putInt("now_version", Utils.getNowVersion(RuntimeEnvironment.getApplication())).commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Activity login = Screens.next();
		login.findViewById(R.id.register).performClick();
		Activity register = Screens.opened(login);
		register.findViewById(R.id.xieyi).performClick();
		Activity agreement = Screens.opened(register);
		WebView web = (WebView) agreement.findViewById(R.id.web);
		// The agreement is loaded as data with a base URL rather than by URL, so the test waits
		// for that call and then searches its text.
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户在社区发布的信息应当真实、合法"));
	}
}

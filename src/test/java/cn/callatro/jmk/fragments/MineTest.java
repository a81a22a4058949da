/*
 * Checks that the order and address entries of the user's tab start WebActivity with shop pages
 * whose query ends in the logged-in user's yid.
 */
package cn.callatro.jmk.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class MineTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	@Test
	public void myOrdersAndAddressesOpenTheShopPagesOfThisUser() {
		Activity main = Screens.inCommunity("13710500001", "abc123", "我的一");
		// yid is read after login, since both expected URLs end with it.
		String yid = MyApplication.user.yid;
		// The tap on lt and the idle come before the taps on wddd and shdz, which start the web
		// pages.
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(R.id.wddd).performClick();
		// getNextStartedActivity removes the intent it returns, so the second call below sees only
		// the addresses page.
		Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/shop/Mobile/External/OrderIndex?aid=1&HXID=" + yid, orders.getStringExtra("Url"));
		main.findViewById(R.id.shdz).performClick();
		Intent addresses = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18080/shop/Template/External/AddressList?storeId=1&hxId=" + yid, addresses.getStringExtra("Url"));
	}
}

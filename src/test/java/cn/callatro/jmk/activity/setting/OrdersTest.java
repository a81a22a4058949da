/*
 * Checks the orders screen using a flash-sale order placed directly through SQIpUtil.YYORQG. The
 * test backend then sets the order's state. A completed order can be deleted after a confirmation
 * popup. An unchecked one has no delete button and shows only under its own tab. rows counts only
 * data rows and waits through until.
 */
package cn.callatro.jmk.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.WYIpUtil;

@RunWith(AppTestRunner.class)
public class OrdersTest {

	@Before
	public void reset() {
		// Clears the shared user so buyer's login starts from nothing.
		MyApplication.user = null;
	}

	/** A user in the first community who bought the 5kg rice of the running flash sale: the user's yid. */
	private static String buyer(String phone) {
		// The nickname takes the phone's digits from index 9, so 13710300001 gives 订单01.
		Screens.inCommunity(phone, "abc123", "订单" + phone.substring(9));
		String yid = MyApplication.user.yid;
		// Code 0 means the order was placed; any other code fails here instead of later as an
		// empty list.
		assertEquals(0, SQIpUtil.YYORQG(1, yid, 101, 16, SQIpUtil.QG_TYPE, "").code);
		return yid;
	}

	@Test
	public void deleteACompletedOrder() throws JSONException {
		String yid = buyer("13710300001");
		// Setting state 3 for this buyer's orders is what makes the row show 已完成 and its delete
		// button.
		Screens.backend().shop.setOrderStates("13710300001", 3);
		Activity orders = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WDDDActivity.class));
		Screens.until(() -> rows(orders) == 1);
		assertTrue(Screens.texts(orders).containsAll(
				Arrays.asList("翠苑生鲜超市", "已完成", "五常大米", "5kg装", "x1", "共1件商品", "￥39.00", "删除订单")));
		orders.findViewById(R.id.delete).performClick();
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定要删除订单？", ((TextView) confirm.getContentView().findViewById(R.id.text)).getText().toString());
		confirm.getContentView().findViewById(R.id.ok).performClick();
		Screens.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row goes without reopening the screen, and the backend's list for this user is null
		// afterward.
		assertEquals(0, rows(orders));
		assertNull(WYIpUtil.getDDList(1, 10, yid, 0));
	}

	@Test
	public void anUncheckedOrderShowsOnlyUnderItsTabAndCannotBeDeleted() {
		buyer("13710300002");
		Activity orders = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WDDDActivity.class));
		Screens.until(() -> rows(orders) == 1);
		assertEquals(View.GONE, orders.findViewById(R.id.delete).getVisibility());
		// The order is missing under rb4 and listed under rb2.
		orders.findViewById(R.id.rb4).performClick();
		Screens.until(() -> rows(orders) == 0);
		orders.findViewById(R.id.rb2).performClick();
		Screens.until(() -> rows(orders) == 1);
		assertEquals("未审核", ((TextView) orders.findViewById(R.id.state)).getText().toString());
	}

	private static int rows(Activity orders) {
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The adapter count includes header and footer views, so a count of 3 with one of each
		// gives 1 row.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}

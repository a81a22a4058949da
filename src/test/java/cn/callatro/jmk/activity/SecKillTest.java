/*
 * Drives the flash-sale screens end to end under the app's test runner. Each test signs a fresh
 * user into a named community, opens the sale list from main menu item 5, and reaches one good's
 * detail through open. The buying test checks the detail's price, stock and button, then follows
 * the order into the records screen. The reservation test checks the spec prompt and the address
 * dialog, and the sold-out test checks the disabled button. The helpers keep no state, and each
 * test relies on the detail being the next activity started after a list click.
 */
package cn.callatro.jmk.activity;

import static cn.callatro.jmk.Screens.text;
import static cn.callatro.jmk.activity.function.PostScreens.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.columns.SecKillColumns;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class SecKillTest {

	@Before
	public void reset() {
		// The signed-in user lives in a static field, so clearing it before each test keeps one
		// test's login from leaking into the next.
		MyApplication.user = null;
	}

	@Test
	public void buyAFlashSaleGoodThenSeeItInMyRecords() {
		Activity main = Screens.inCommunity("13710200001", "abc123", "秒杀一");
		// Menu index 5 opens the flash-sale list; open waits for the named row to appear and
		// returns that good's detail screen.
		Activity detail = open(menu(main, 5), "五常大米限时秒杀");
		// A spec must be picked before the price reflects it; choosing the 10kg option is expected
		// to show 79.00.
		click(detail, "10kg装");
		assertEquals("￥79.00", text(detail, R.id.now_money));
		detail.findViewById(R.id.button).performClick();
		// The purchase answer arrives asynchronously, so the test polls for the confirmation text
		// before checking the button and the stock, which should now read 99.
		Screens.until(() -> text(detail, R.id.text).equals("订单已生成，请在抢单记录中查看"));
		assertEquals("已经购买", text(detail, R.id.button));
		assertEquals("库存99件", text(detail, R.id.total_num));

		// Opens the side menu and lets it settle with idle, so the records entry is clickable;
		// that click starts the records activity.
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(R.id.slide_qdjl).performClick();
		Activity records = Screens.next();
		Screens.until(() -> Screens.texts(records).contains("五常大米限时秒杀"));
		// The record row must show the chosen spec, a quantity of one and the pending status.
		assertTrue(Screens.texts(records).containsAll(Arrays.asList("10kg装", "x1", "待确认")));
	}

	@Test
	public void reserveAnUpcomingSaleWithAnAddress() {
		Activity detail = open(menu(Screens.inCommunity("13710200002", "abc123", "秒杀二"), 5), "有机蔬菜礼盒预约秒杀");
		assertEquals("立即预约", text(detail, R.id.button));
		detail.findViewById(R.id.button).performClick();
		// With no spec selected, the button shows a toast instead of the address dialog.
		assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast());
		click(detail, "大份");
		detail.findViewById(R.id.button).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		((EditText) address.findViewById(R.id.dialog_text)).setText("翠苑一区3幢301");
		address.findViewById(R.id.positiveButton).performClick();
		// The reservation completes asynchronously; once the button shows the upcoming label, the
		// message, the chosen spec and the count of one reservation are checked.
		Screens.until(() -> text(detail, R.id.button).equals("即将开始"));
		assertEquals("预约成功，请在秒杀开始后准时抢购", text(detail, R.id.text));
		assertEquals("大份", text(detail, R.id.tv_one));
		assertEquals("已预约1人", text(detail, R.id.people));
	}

	@Test
	public void aSoldOutGoodCannotBeBought() {
		Activity detail = open(menu(Screens.inCommunity("13710200003", "abc123", "秒杀三"), 5), "进口车厘子秒杀");
		assertEquals("抢光了...", text(detail, R.id.button));
		// A good with no stock is shown as sold out and its button is disabled, so no click is
		// attempted.
		assertFalse(detail.findViewById(R.id.button).isEnabled());
		assertEquals("库存0件", text(detail, R.id.total_num));
	}

	/** The detail of the flash-sale good with this name, opened from the list. */
	private static Activity open(Activity sales, String name) {
		// The pull-to-refresh widget wraps the real ListView, and performItemClick needs that
		// list's positions and ids.
		ListView list = ((PullToRefreshListView) sales.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Rows load from the server, so the loop waits until the name is on screen; otherwise the
		// count could still be zero.
		Screens.until(() -> Screens.texts(sales).contains(name));
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Null items are skipped before the cast. Every position whose good has this name is
			// clicked with its own item id.
			if (item != null && name.equals(((SecKillColumns) item).Name)) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
			}
		}
		Activity detail = Screens.next();
		// Waits until the detail's name view matches, so callers get a screen whose data has
		// loaded.
		Screens.until(() -> text(detail, R.id.nameview).equals(name));
		return detail;
	}

	/**
	 * Clicks every child of the spec radio group whose text equals the label, casting each child
	 * to TextView; a label that matches nothing clicks nothing.
	 */
	private static void click(Activity activity, String label) {
		ViewGroup group = (ViewGroup) activity.findViewById(R.id.radio_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(label)) {
				group.getChildAt(i).performClick();
			}
		}
	}
}

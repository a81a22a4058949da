/*
 * Second-hand market tests, reached from main menu item 3. One likes an item from its list row and
 * then comments on it, one likes an item whose detail opened while the server was down, and one
 * posts an item and then deletes it as the owner. Server state is seeded and checked through
 * SQIpUtil calls, and screen steps go through the PostScreens helpers and the shared toast wait.
 */
package cn.callatro.jmk.activity.function;

import static cn.callatro.jmk.activity.function.ActivityPostTest.toast;
import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.activity.function.PostScreens.popup;
import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

@RunWith(AppTestRunner.class)
public class MarketTest {

	@Before
	public void reset() {
		PostScreens.reset();
	}

	@Test
	public void likeFromTheListThenCommentOnANeighboursItem() {
		String zhou = neighbour("13816000021", "卖家周");
		// Seeds the neighbour's item in community 1; the returned id is what the later lookup on
		// the server queries.
		long id = SQIpUtil.MARKETTJ(zhou, 1, "九成新婴儿车", "13816000021", 1, 3, "");
		Activity market = PostScreens.menu(Screens.inCommunity("13816000005", "abc123", "买家五"), 3);
		PostScreens.row(market, "九成新婴儿车").findViewById(R.id.list_item_zan).performClick();
		// The like is checked on the server, not just on screen: the first record returned for
		// this user must have IsLove set to 1.
		Screens.until(() -> SQIpUtil.MESSAGEMARKET(0, 0, id, MyApplication.user.yid, 3, 0, 0).get(0).IsLove == 1);
		Activity item = PostScreens.open(market, "九成新婴儿车");
		Screens.until(() -> "1".equals(text(item, R.id.zan)));
		assertTrue(item.findViewById(R.id.zan).isSelected());
		// On a neighbour's item, the dial button is shown.
		assertTrue(item.findViewById(R.id.boda).isShown());
		((EditText) item.findViewById(R.id.comment_edit)).setText("还在吗？");
		item.findViewById(R.id.comment_send).performClick();
		toast("评论成功");
		Screens.until(() -> Screens.texts(item).contains("还在吗？"));
	}

	@Test
	public void aLikeOnAnItemThatFailedToLoadDoesNothing() {
		String zheng = neighbour("13816000022", "卖家郑");
		SQIpUtil.MARKETTJ(zheng, 1, "八成新书架", "13816000022", 1, 3, "");
		Activity market = PostScreens.menu(Screens.inCommunity("13816000007", "abc123", "买家七"), 3);
		// Waits for the row while the server still answers, then takes the server down so only the
		// detail's load fails.
		PostScreens.row(market, "八成新书架");
		Screens.serverDown();
		Activity item = PostScreens.open(market, "八成新书架");
		item.findViewById(R.id.zan).performClick();
		Screens.idle();
		// With no item loaded, the like button stays unselected after pending work has run.
		assertFalse(item.findViewById(R.id.zan).isSelected());
	}

	@Test
	public void postAnItemThenTheOwnerDeletesIt() {
		Activity main = Screens.inCommunity("13816000006", "abc123", "卖家六");
		// An older item is seeded first, so after the deletion there is still a row to wait for.
		SQIpUtil.MARKETTJ(MyApplication.user.yid, MyApplication.villageColumns.Id, "旧台灯十元", "", 0, 3, "");
		PostScreens.menu(main, 3).findViewById(R.id.edit).performClick();
		Activity form = Screens.next();
		// The form fills the phone field with the user's own number.
		assertEquals(MyApplication.user.phone, text(form, R.id.tel));
		((EditText) form.findViewById(R.id.content)).setText("书桌一张，自提");
		form.findViewById(R.id.ssp_bottom).performClick();
		toast("发布成功");

		Activity market = PostScreens.menu(main, 3);
		PostScreens.tab(market, R.id.tab2, "书桌一张，自提");
		Activity item = PostScreens.open(market, "书桌一张，自提");
		Screens.until(() -> item.findViewById(R.id.title_more).isShown());
		item.findViewById(R.id.title_more).performClick();
		popup(R.id.edit);
		Activity another = Screens.next();
		assertEquals(MarketEditActivity.class, another.getClass());
		assertEquals("二手市场", text(another, R.id.title_name));
		popup(R.id.close);
		popup(R.id.ok);
		toast("删除成功");
		// Both the deleted label and a visible state view are required before moving on.
		Screens.until(() -> "已删除".equals(text(item, R.id.state)) && item.findViewById(R.id.state).isShown());
		Activity after = PostScreens.menu(main, 3);
		PostScreens.row(after, "旧台灯十元");
		assertNull(PostScreens.shown(after, "书桌一张，自提"));
	}
}

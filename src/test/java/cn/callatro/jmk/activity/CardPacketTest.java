/*
 * Drives the coupon wallet screen end to end. A user placed in a community opens the lt tab and
 * taps wdkb, and the test waits until the per-status counters and the list have loaded. It then
 * taps each status filter (used, unuse, timeout) and uses coupons() to check which coupon names
 * the pull-to-refresh list holds after each reload. Along the way it clicks one coupon and checks
 * the Url extra of the screen that opens. reset clears the static logged-in user so an earlier
 * test's login cannot carry over.
 */
package cn.callatro.jmk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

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
import cn.callatro.jmk.data.CardPacket;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class CardPacketTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	@Test
	public void cardPacketCountsAndListsTheCouponsOfEachStatus() {
		Activity main = Screens.inCommunity("13710100001", "abc123", "卡包一");
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(R.id.wdkb).performClick();
		Activity card = Screens.next();
		// Waits on both the last counter and all four rows, so that the assertions below do not
		// run while only one of them has arrived.
		Screens.until(() -> Screens.texts(card).contains("已过期(1)") && coupons(card).size() == 4);
		assertTrue(Screens.texts(card).toString(), Screens.texts(card).containsAll(Arrays.asList("全部(4)", "未使用(2)",
				"已使用(1)", "物业费抵用券", "￥20", "代金券", "缴纳物业费时抵用")));
		assertEquals(Arrays.asList("物业费抵用券", "社区超市满100减15", "洗衣店八元券", "水果店十元券"), coupons(card));

		card.findViewById(R.id.used).performClick();
		Screens.until(() -> coupons(card).size() == 1);
		assertEquals(Arrays.asList("社区超市满100减15"), coupons(card));
		card.findViewById(R.id.unuse).performClick();
		Screens.until(() -> coupons(card).size() == 2);
		assertEquals(Arrays.asList("物业费抵用券", "水果店十元券"), coupons(card));
		ListView list = ((PullToRefreshListView) card.findViewById(R.id.pull)).getRefreshableView();
		// The position counts any non-coupon rows that the list holds ahead of its data, which
		// coupons() skips. The expected Url ends with the current user's yid.
		list.performItemClick(null, 1, 0);
		assertEquals("http://127.0.0.1:18080/shop/Mobile/External/Index?bmid=2&aid=1&hxid=" + MyApplication.user.yid,
				Screens.next().getIntent().getStringExtra("Url"));
		card.findViewById(R.id.timeout).performClick();
		Screens.until(() -> coupons(card).size() == 1);
		assertEquals(Arrays.asList("洗衣店八元券"), coupons(card));
	}

	/** The names of the coupons the list holds, in order. */
	private static List<String> coupons(Activity card) {
		ListView list = ((PullToRefreshListView) card.findViewById(R.id.pull)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Skips list rows that are not CardPacket items, so the returned names hold only
			// coupons.
			if (list.getItemAtPosition(i) instanceof CardPacket) {
				names.add(((CardPacket) list.getItemAtPosition(i)).CouponName);
			}
		}
		return names;
	}
}

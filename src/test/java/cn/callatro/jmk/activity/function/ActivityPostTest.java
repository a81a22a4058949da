/*
 * Covers neighbourhood activities, reached from main menu item 1. As a visitor the user joins,
 * quits, likes and comments; as the organiser the user sees sign-ups, edits and ends an activity.
 * Other tests post an activity with a camera photo, cancel an activity nobody joined, and check
 * the form's input rules. Data is seeded straight through SQIpUtil calls with SATURDAY as the
 * time, and the PostScreens helpers open lists, tabs, rows and popups. toast is shared with the
 * other post tests.
 */
package cn.callatro.jmk.activity.function;

import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.activity.function.PostScreens.popup;
import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.adapter.SSP_Pic_GridAdapter;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

@RunWith(AppTestRunner.class)
public class ActivityPostTest {

	/**
	 * Fixed epoch milliseconds used as the time of every seeded activity, so the data does not
	 * depend on the clock.
	 */
	static final long SATURDAY = 1436000000000L;

	@Before
	public void reset() {
		PostScreens.reset();
	}

	/**
	 * Waits for the expected toast to become the latest one; on timeout it replaces the bare
	 * failure from until with a message naming the expected toast and the one last shown.
	 */
	static void toast(String text) {
		try {
			Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast " + text + " not shown; last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void joinQuitLikeAndCommentOnANeighboursActivity() {
		String wang = neighbour("13816000011", "包饺子的王");
		// Two activities are seeded by the neighbour, but only the one the user joins should
		// appear under the joined tab later.
		SQIpUtil.HDTJ(wang, 1, 1, 1, "13816000011", "周末包饺子", "社区活动室见", SATURDAY, "");
		SQIpUtil.HDTJ(wang, 1, 1, 1, "13816000011", "篮球友谊赛", "东门球场", SATURDAY, "");
		Activity main = Screens.inCommunity("13816000001", "abc123", "活动一");
		Activity detail = PostScreens.open(PostScreens.menu(main, 1), "周末包饺子");
		Screens.until(() -> "报名参加".equals(text(detail, R.id.look)));
		detail.findViewById(R.id.look).performClick();
		// Joining asks for confirmation in a popup, and its ok button confirms.
		popup(R.id.ok);
		toast("报名成功");
		// Join results come back asynchronously, so the people count and the button label are
		// polled together.
		Screens.until(() -> "1".equals(text(detail, R.id.people)) && "退出活动".equals(text(detail, R.id.look)));
		detail.findViewById(R.id.zan).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("我带擀面杖");
		detail.findViewById(R.id.comment_send).performClick();
		toast("评论成功");

		Activity activities = PostScreens.menu(main, 1);
		// tab1 must list the joined activity, and the next check makes sure it does not list the
		// other one.
		PostScreens.tab(activities, R.id.tab1, "周末包饺子");
		assertEquals(null, PostScreens.shown(activities, "篮球友谊赛"));
		Activity joined = PostScreens.open(activities, "周末包饺子");
		Screens.until(() -> Screens.texts(joined).contains("我带擀面杖"));
		assertEquals("1", text(joined, R.id.zan));
		assertTrue(joined.findViewById(R.id.zan).isSelected());
		((ListView) joined.findViewById(R.id.commentlist)).performItemClick(null, 0, 0);
		Activity menu = Screens.opened(joined);
		menu.findViewById(R.id.delete).performClick();
		menu.findViewById(R.id.ok).performClick();
		Screens.returned(joined, menu);
		Screens.until(() -> !Screens.texts(joined).contains("我带擀面杖"));
		joined.findViewById(R.id.look).performClick();
		popup(R.id.ok);
		toast("退出成功");
		// After quitting, the count returns to 0 and the button goes back to the join label.
		Screens.until(() -> "0".equals(text(joined, R.id.people)) && "报名参加".equals(text(joined, R.id.look)));
	}

	@Test
	public void theOrganiserSeesWhoSignedUpThenEndsTheActivity() {
		String li = neighbour("13816000012", "报名的李");
		Activity main = Screens.inCommunity("13816000002", "abc123", "组织者二");
		String me = MyApplication.user.yid;
		// Seeds the organiser's own activity in the current community; the returned id is used to
		// sign the neighbour up.
		long id = SQIpUtil.HDTJ(me, 1, MyApplication.villageColumns.Id, 0, "", "楼道大扫除", "每户出一人", SATURDAY, "");
		// Signs the neighbour up directly, so the organiser's people count should read 1.
		SQIpUtil.MessageOperation(id, me, 1, li, 1, 0);
		Activity activities = PostScreens.menu(main, 1);
		PostScreens.tab(activities, R.id.tab2, "楼道大扫除");
		Activity detail = PostScreens.open(activities, "楼道大扫除");
		Screens.until(() -> "1".equals(text(detail, R.id.people)));
		// For the organiser, the look button opens the list of sign-ups instead of joining.
		detail.findViewById(R.id.look).performClick();
		Activity followers = Screens.next();
		Screens.until(() -> Screens.texts(followers).contains("报名的李"));

		detail.findViewById(R.id.title_more).performClick();
		// The more menu offers edit, which must open ActivityEditActivity, and close, which asks
		// for confirmation to end the activity.
		popup(R.id.edit);
		Activity another = Screens.next();
		assertEquals(ActivityEditActivity.class, another.getClass());
		assertEquals("邻里活动", text(another, R.id.title_name));
		popup(R.id.close);
		assertEquals("确认结束当前活动？", PostScreens.popupText());
		popup(R.id.ok);
		toast("活动已结束");
		Screens.until(() -> "已结束".equals(text(detail, R.id.state)));
		// Once the activity has ended, the look button is no longer shown.
		assertFalse(detail.findViewById(R.id.look).isShown());
	}

	@Test
	public void organiseAnActivityWithAPhotoTakenInThePicker() {
		Activity main = Screens.inCommunity("13816000003", "abc123", "组织三");
		PostScreens.menu(main, 1).findViewById(R.id.edit).performClick();
		Activity form = Screens.next();
		GridView pictures = (GridView) form.findViewById(R.id.pic);
		pictures.performItemClick(null, 0, 0);
		Activity picker = Screens.next();
		GridView album = (GridView) picker.findViewById(R.id.pic_select);
		// The first album cell starts the camera; the test writes a picture at the adapter's path
		// before returning an OK result, so the picker has a file to read.
		album.getAdapter().getView(0, null, album).findViewById(R.id.img).performClick();
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PostScreens.picture(SSP_Pic_GridAdapter.path, 64);
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		Activity withPhoto = Screens.next();
		assertEquals(ActivityEditActivity.class, withPhoto.getClass());
		GridView shown = (GridView) withPhoto.findViewById(R.id.pic);
		// Once the photo is taken, the form's picture grid must reach two cells.
		Screens.until(() -> shown.getAdapter().getCount() == 2);
		((EditText) withPhoto.findViewById(R.id.theme)).setText("周末踏青");
		((EditText) withPhoto.findViewById(R.id.content)).setText("西溪湿地门口集合");
		withPhoto.findViewById(R.id.ssp_bottom).performClick();
		toast("发布成功");

		// The list row shows the theme in brackets followed by the content.
		Activity detail = PostScreens.open(PostScreens.menu(main, 1), "【周末踏青】 西溪湿地门口集合");
		GridView photos = (GridView) detail.findViewById(R.id.gridview);
		Screens.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
	}

	@Test
	public void anActivityNobodyJoinedIsCancelledAndClosedToSignUps() {
		String he = neighbour("13816000013", "来晚的何");
		Activity main = Screens.inCommunity("13816000004", "abc123", "组织四");
		String me = MyApplication.user.yid;
		SQIpUtil.HDTJ(me, 1, MyApplication.villageColumns.Id, 0, "", "围棋比赛", "老年活动室", SATURDAY, "");
		// Two activities are seeded and only the second is cancelled; the first later serves as
		// the row that proves the list has loaded before checking that the cancelled one is
		// absent.
		long id = SQIpUtil.HDTJ(me, 1, MyApplication.villageColumns.Id, 0, "", "象棋比赛", "老年活动室", SATURDAY, "");
		Activity detail = PostScreens.open(PostScreens.menu(main, 1), "象棋比赛");
		Screens.until(() -> detail.findViewById(R.id.title_more).isShown());
		// With no sign-ups yet, the organiser's look button is disabled.
		assertFalse(detail.findViewById(R.id.look).isEnabled());
		detail.findViewById(R.id.title_more).performClick();
		popup(R.id.close);
		assertEquals("确认取消当前活动？", PostScreens.popupText());
		popup(R.id.ok);
		toast("活动已取消");
		Screens.until(() -> "已取消".equals(text(detail, R.id.state)));
		// A sign-up sent to the cancelled activity must get -1 back from the server call.
		assertEquals(-1, SQIpUtil.MessageOperation(id, me, 1, he, 1, 0));

		Activity after = PostScreens.menu(main, 1);
		PostScreens.row(after, "围棋比赛");
		assertEquals(null, PostScreens.shown(after, "象棋比赛"));
		// The cancelled activity still appears under tab2.
		PostScreens.tab(after, R.id.tab2, "象棋比赛");
	}

	@Test
	public void anActivityNeedsAThemeContentAndAValidPhone() {
		Activity main = Screens.inCommunity("13816000014", "abc123", "组织十四");
		PostScreens.menu(main, 1).findViewById(R.id.edit).performClick();
		Activity form = Screens.next();
		form.findViewById(R.id.ssp_bottom).performClick();
		// An empty form fails on the theme first; next a five-digit phone is rejected, and
		// clearing the phone lets the check move on to the content.
		assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.theme)).setText("夜跑");
		((EditText) form.findViewById(R.id.tel)).setText("12345");
		form.findViewById(R.id.ssp_bottom).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.tel)).setText("");
		form.findViewById(R.id.ssp_bottom).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Idle lets pending work finish before checking that the server lists no activity for this
		// user, so the rejected form posted nothing.
		Screens.idle();
		assertEquals(null, SQIpUtil.MESSAGEACTIVITY(1, 10, MyApplication.villageColumns.Id, MyApplication.user.yid, 1, 1, 1));
	}
}

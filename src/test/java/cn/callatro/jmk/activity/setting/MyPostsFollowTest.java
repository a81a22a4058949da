/*
 * Checks two screens reached from the slide menu: the user's own posts, with a type filter and
 * paging, and the neighbours the user follows. Posts and follows are mostly created straight
 * through the app's request calls, and the test then waits for the screen to show them. The follow
 * tests use PostScreens.neighbour to register the person being followed before the follower logs
 * in. Each test first clears the shared logged-in user and toast record.
 */
package cn.callatro.jmk.activity.setting;

import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.activity.function.PostScreens.row;
import static cn.callatro.jmk.activity.function.PostScreens.shown;
import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.function.PostScreens;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

import com.easemob.chat.EMContactManager;
import com.easemob.net.IpUtil;

@RunWith(AppTestRunner.class)
public class MyPostsFollowTest {

	@Before
	public void reset() {
		// Clearing the static user makes each test's Screens.inCommunity log in afresh.
		MyApplication.user = null;
		// Later assertions read the latest toast, so toasts left by an earlier test must not
		// count.
		ShadowToast.reset();
	}

	/** The entry of the slide menu (the me page) opens its screen. */
	private static Activity entry(Activity main, int id) {
		// Tapping lt opens the slide menu, and idling lets it show before its entry is tapped.
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(id).performClick();
		return Screens.next();
	}

	@Test
	public void myPostsFilteredByType() {
		// This neighbour's post is the one that must never appear among this user's posts.
		String qian = neighbour("13816000041", "别人钱");
		Activity main = Screens.inCommunity("13816000040", "abc123", "我发四十");
		// Read only after inCommunity, which leaves both the user and the chosen community set.
		String me = MyApplication.user.yid;
		long village = MyApplication.villageColumns.Id;
		// Two posts of different kinds by this user and one by the neighbour, all in the same
		// community.
		SQIpUtil.HDTJ(me, 1, village, 0, "", "读书会", "每周三晚", 1436000000000L, "");
		SQIpUtil.MARKETTJ(me, village, "九成新自行车", "", 0, 3, "");
		SQIpUtil.OTHERTJ(qian, village, "别人的帖子", 2, "");
		Activity mine = entry(main, R.id.slide_wfbd);
		row(mine, "九成新自行车");
		row(mine, "每周三晚");
		// This is checked only after both of the user's posts show, so the list has loaded and
		// still leaves the neighbour's post out.
		assertNull(shown(mine, "别人的帖子"));
		mine.findViewById(R.id.filter).performClick();
		ListView types = (ListView) mine.findViewById(R.id.ssp_type_list);
		// The type list fills in later, so the loop below must wait for its adapter.
		Screens.until(() -> types.getAdapter() != null);
		// A null view is passed because only the position matters to the click; every row named
		// 二手市场 is clicked.
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			if ("二手市场".equals(((SSPTypeColumns) types.getAdapter().getItem(i)).ShowName))
				types.performItemClick(null, i, 0);
		// Filtering hides the post made through HDTJ, while the one made through MARKETTJ still
		// shows.
		Screens.until(() -> shown(mine, "每周三晚") == null);
		row(mine, "九成新自行车");
	}

	@Test
	public void aPageAskedForOfflineIsAskedForAgainOnline() {
		Activity main = Screens.inCommunity("13816000044", "abc123", "我发四四");
		for (int i = 1; i <= 11; i++)
			SQIpUtil.MARKETTJ(MyApplication.user.yid, MyApplication.villageColumns.Id, "旧物第" + i + "件", "", 0, 3, "");
		Activity mine = entry(main, R.id.slide_wfbd);
		// Matching the shared prefix waits only until the first loaded rows show.
		row(mine, "旧物第");
		// The first pull up fails offline; the second, online, must ask for that same page again,
		// and the loop below needs all eleven posts to show.
		Screens.offline(true);
		PostScreens.pullUp(mine);
		Screens.offline(false);
		PostScreens.pullUp(mine);
		for (int i = 1; i <= 11; i++)
			row(mine, "旧物第" + i + "件");
	}

	@Test
	public void followANeighbourFoundByPhoneThenSeeThemAmongThoseIFollow() {
		// The neighbour exists before the search, so the number below finds him.
		neighbour("13816000043", "新邻居吴");
		Activity contacts = entry(Screens.inCommunity("13816000042", "abc123", "关注四二"), R.id.wgzd);
		contacts.findViewById(R.id.title_add).performClick();
		Activity add = Screens.next();
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816000043");
		add.findViewById(R.id.phoneText).performClick();
		Screens.until(() -> add.findViewById(R.id.userLayout).isShown());
		// The search result shows the nickname he registered with.
		assertEquals("新邻居吴", text(add, R.id.name));
		add.findViewById(R.id.gzButton).performClick();
		Screens.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

		// Relaunching with the same intent builds a new list, so the follow must come from a fresh
		// load.
		Activity again = Screens.launch(contacts.getIntent());
		Screens.until(() -> Screens.texts(again).contains("新邻居吴"));
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816000043");
		add.findViewById(R.id.phoneText).performClick();
		Screens.until(() -> add.findViewById(R.id.userLayout).isShown());
		assertTrue(add.findViewById(R.id.gzText).isShown());
	}

	@Test
	public void myOwnOrAnUnregisteredNumberFindsNobodyToFollow() {
		Activity contacts = entry(Screens.inCommunity("13816000044", "abc123", "关注四四"), R.id.wgzd);
		contacts.findViewById(R.id.title_add).performClick();
		Activity add = Screens.next();
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816000044");
		add.findViewById(R.id.phoneText).performClick();
		// This is asserted right after the click with no wait, so the own-number check needs no
		// request.
		assertEquals("你输入的是你自己的手机号哦！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816009999");
		add.findViewById(R.id.phoneText).performClick();
		// An unknown number does need a lookup, so the test waits for the toast, and no user panel
		// shows.
		Screens.until(() -> "您的邻居还未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.findViewById(R.id.userLayout).isShown());
	}

	/** 我关注的 of a new user who follows this neighbour, once it lists him; the neighbour's row is the first. */
	private static Activity following(String phone, String nick, String yid) {
		Activity main = Screens.inCommunity(phone, "abc123", nick);
		// The follow is made directly through the chat library's call, skipping the add screen.
		IpUtil.addContact(MyApplication.user.yid, yid);
		Activity contacts = entry(main, R.id.wgzd);
		// The list fills in after the screen opens, so the test waits for at least one row.
		Screens.until(() -> ((ListView) contacts.findViewById(R.id.list)).getCount() > 0);
		return contacts;
	}

	private static Activity menu(Activity contacts) {
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// The long-click listener is called directly for row 0 with a null view, and
		// Screens.opened returns the menu screen it starts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		return Screens.opened(contacts);
	}

	@Test
	public void tapAFollowedNeighbourToChatLongPressToUnfollow() {
		String he = neighbour("13816000046", "邻居四六");
		Activity contacts = following("13816000045", "关注四五", he);
		ListView list = (ListView) contacts.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		Activity chat = Screens.next();
		// The chat is opened with the neighbour's yid in lower case.
		assertEquals(he.toLowerCase(), chat.getIntent().getStringExtra("userId"));
		assertTrue(Screens.texts(chat).contains("邻居四六"));

		Activity menu = menu(contacts);
		assertTrue(Screens.texts(menu).contains("邻居四六"));
		// Delete asks for confirmation, so ok must be tapped before the menu closes.
		menu.findViewById(R.id.delete).performClick();
		menu.findViewById(R.id.ok).performClick();
		Screens.returned(contacts, menu);
		Screens.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = Screens.launch(contacts.getIntent());
		ListView relisted = (ListView) again.findViewById(R.id.list);
		// Waiting for the adapter first makes the zero count mean a loaded empty list, not one
		// still loading.
		Screens.until(() -> relisted.getAdapter() != null);
		assertEquals(0, relisted.getCount());
	}

	@Test
	public void longPressAFollowedNeighbourToBlacklistHim() {
		String he = neighbour("13816000048", "邻居四八");
		Activity contacts = following("13816000047", "关注四七", he);
		Activity menu = menu(contacts);
		menu.findViewById(R.id.black).performClick();
		Screens.returned(contacts, menu);
		// The blacklist holds the yid in lower case, as the chat extra does.
		Screens.until(() -> EMContactManager.getInstance().getBlackListUsernames().contains(he.toLowerCase()));
	}
}

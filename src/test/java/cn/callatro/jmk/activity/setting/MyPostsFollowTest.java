package cn.callatro.jmk.activity.setting;

import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.activity.function.PostScreens.row;
import static cn.callatro.jmk.activity.function.PostScreens.shown;
import static cn.callatro.jmk.activity.function.PostScreens.text;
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
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

@RunWith(AppTestRunner.class)
public class MyPostsFollowTest {

	@Before
	public void reset() {
		MyApplication.user = null;
		ShadowToast.reset();
	}

	/** The entry of the slide menu (the me page) opens its screen. */
	private static Activity entry(Activity main, int id) {
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(id).performClick();
		return Screens.next();
	}

	@Test
	public void myPostsFilteredByType() {
		String qian = neighbour("13816000041", "别人钱");
		Activity main = Screens.inCommunity("13816000040", "abc123", "我发四十");
		String me = MyApplication.user.yid;
		long village = MyApplication.villageColumns.Id;
		SQIpUtil.HDTJ(me, 1, village, 0, "", "读书会", "每周三晚", 1436000000000L, "");
		SQIpUtil.MARKETTJ(me, village, "九成新自行车", "", 0, 3, "");
		SQIpUtil.OTHERTJ(qian, village, "别人的帖子", 2, "");
		Activity mine = entry(main, R.id.slide_wfbd);
		row(mine, "九成新自行车");
		row(mine, "每周三晚");
		assertNull(shown(mine, "别人的帖子"));
		mine.findViewById(R.id.filter).performClick();
		ListView types = (ListView) mine.findViewById(R.id.ssp_type_list);
		Screens.until(() -> types.getAdapter() != null);
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			if ("二手市场".equals(((SSPTypeColumns) types.getAdapter().getItem(i)).ShowName))
				types.performItemClick(null, i, 0);
		Screens.until(() -> shown(mine, "每周三晚") == null);
		row(mine, "九成新自行车");
	}

	@Test
	public void followANeighbourFoundByPhoneThenSeeThemAmongThoseIFollow() {
		neighbour("13816000043", "新邻居吴");
		Activity contacts = entry(Screens.inCommunity("13816000042", "abc123", "关注四二"), R.id.wgzd);
		contacts.findViewById(R.id.title_add).performClick();
		Activity add = Screens.next();
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816000043");
		add.findViewById(R.id.phoneText).performClick();
		Screens.until(() -> add.findViewById(R.id.userLayout).isShown());
		assertEquals("新邻居吴", text(add, R.id.name));
		add.findViewById(R.id.gzButton).performClick();
		Screens.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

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
		assertEquals("你输入的是你自己的手机号哦！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.phoneEdit)).setText("13816009999");
		add.findViewById(R.id.phoneText).performClick();
		Screens.until(() -> "您的邻居还未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.findViewById(R.id.userLayout).isShown());
	}
}

/*
 * Switches the signed-in user's community through the title popup, then checks that community's
 * specials list: the order of two specials, and that a special belonging to another community is
 * absent. It ends by checking that a row opens WebActivity with the special's page address.
 */
package cn.callatro.jmk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.function.PostScreens;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class ZhongzhengTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	@Test
	public void theCommunitysSpecialsOpenTheirPages() {
		Activity main = Screens.inCommunity("13710400001", "abc123", "中正一");
		main.findViewById(R.id.title_txt).performClick();
		// Clicking the title opens a popup window, and its qhxq child starts the community switch;
		// choose then picks entries 1 and 0.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qhxq).performClick();
		Screens.choose(main, 1, 0);
		Activity specials = PostScreens.menu(main, 4);
		Screens.until(() -> Screens.texts(specials).contains("中正家政：春季保洁八折"));
		List<String> texts = Screens.texts(specials);
		// On failure the message prints the whole list; the repair special must come before the
		// cleaning special.
		assertTrue(texts.toString(), texts.indexOf("中正维修：上门维修价目表") < texts.indexOf("中正家政：春季保洁八折"));
		assertFalse(texts.contains("中正家政：翠苑专场"));
		ListView list = ((PullToRefreshListView) specials.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Clicks position 1 of the wrapped list with a null view; the page opened must be a
		// WebActivity whose Url extra holds the special page with id 2.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Activity page = Screens.next();
		assertEquals(WebActivity.class, page.getClass());
		assertEquals("http://127.0.0.1:18080/sq/Home/Special?id=2", page.getIntent().getStringExtra("Url"));
	}
}

/*
 * Covers posts of other types, reached from main menu item 2. The tests post with gallery photos,
 * like and comment on a neighbour's post, open pictures full screen, use the author's edit and
 * delete menu, and check who may open a comment's menu. file creates the test pictures under the
 * cache directory. For posts seeded on the server, upload sends those pictures through the app's
 * own uploader, and the ids it returns go into the post's picture field.
 */
package cn.callatro.jmk.activity.function;

import static cn.callatro.jmk.activity.function.ActivityPostTest.toast;
import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.activity.function.PostScreens.picture;
import static cn.callatro.jmk.activity.function.PostScreens.popup;
import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.ssp.SSPEditActivity;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.UploadUtilBitmap;

@RunWith(AppTestRunner.class)
public class OtherPostTest {

	@Before
	public void reset() {
		PostScreens.reset();
	}

	/**
	 * Passes a path under the app's cache directory and the width to picture and returns its
	 * result.
	 */
	private static String file(String name, int width) {
		return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath(), width);
	}

	/** A picture uploaded through the app's upload call: its id. */
	private static String upload(String yid, int width) {
		// A one-cell array lets the anonymous listener store the id, since a local variable it
		// captures must stay effectively final.
		String[] id = new String[1];
		UploadUtilBitmap uploader = UploadUtilBitmap.getInstance();
		uploader.setOnUploadProcessListener(new UploadUtilBitmap.OnUploadProcessListener() {
			public void onUploadDone(int code, String message) {
				// The upload's message is taken as the new picture's id; the other two callbacks
				// are ignored.
				id[0] = message;
			}

			public void onUploadProcess(int size) {
			}

			public void initUpload(int size) {
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("useryid", yid);
		params.put("uploadtype", "2");
		// Sends the decoded picture with the user's yid and uploadtype 2, then waits on the
		// listener rather than on the call.
		uploader.uploadFile(BitmapFactory.decodeFile(file("up" + width + ".jpg", width)), "123.jpg", IpUtil.SQ_API + "/Common/SaveImageFile.ashx", params);
		Screens.until(() -> id[0] != null);
		return id[0];
	}

	@Test
	public void postWithPhotosPickedFromTheGallery() {
		// Three pictures are put in the gallery before sign-in, so the picker lists them.
		PostScreens.gallery(file("a.jpg", 64), file("b.jpg", 80), file("c.jpg", 96));
		Activity main = Screens.inCommunity("13816000007", "abc123", "晒图七");
		main.findViewById(R.id.ssp).performClick();
		Activity picker = Screens.next();
		GridView album = (GridView) picker.findViewById(R.id.pic_select);
		album.getAdapter().getView(1, null, album).findViewById(R.id.ssp_pic_btn).performClick();
		album.getAdapter().getView(3, null, album).findViewById(R.id.ssp_pic_btn).performClick();
		// Two pictures are picked, cells 1 and 3, so the counter reads 2 of 6.
		assertEquals("已选(2/6)", text(picker, R.id.text));
		picker.findViewById(R.id.ok).performClick();
		ListView types = (ListView) picker.findViewById(R.id.ssp_type_list);
		Screens.until(() -> types.getAdapter() != null);
		// Clicks every type row whose shown name matches; the editor opens next.
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			if ("随手拍".equals(((SSPTypeColumns) types.getAdapter().getItem(i)).ShowName))
				types.performItemClick(null, i, 0);
		Activity editor = Screens.next();
		GridView pictures = (GridView) editor.findViewById(R.id.pic);
		// With two pictures chosen, the editor's grid must reach three cells.
		Screens.until(() -> pictures.getAdapter().getCount() == 3);
		((EditText) editor.findViewById(R.id.content)).setText("楼下的桂花开了");
		editor.findViewById(R.id.ssp_bottom).performClick();
		toast("发布成功，等待审核");

		GridView shown = (GridView) PostScreens.row(PostScreens.menu(main, 2), "楼下的桂花开了").findViewById(R.id.list_item_pic);
		// The post's row in the list shows both pictures.
		assertEquals(2, shown.getAdapter().getCount());
	}

	@Test
	public void likeFromTheListThenCommentOnANeighboursPost() {
		String zhao = neighbour("13816000017", "遛狗的赵");
		long id = SQIpUtil.OTHERTJ(zhao, 1, "小区里捡到一串钥匙", 2, "");
		Activity posts = PostScreens.menu(Screens.inCommunity("13816000008", "abc123", "邻居八"), 2);
		PostScreens.row(posts, "小区里捡到一串钥匙").findViewById(R.id.list_item_zan).performClick();
		Screens.until(() -> SQIpUtil.MESSAGEOTHER(0, 0, id, MyApplication.user.yid, 2, 0, 0).get(0).IsLove == 1);
		Activity detail = PostScreens.open(posts, "小区里捡到一串钥匙");
		Screens.until(() -> "1".equals(text(detail, R.id.zan)));
		assertTrue(detail.findViewById(R.id.zan).isSelected());
		((EditText) detail.findViewById(R.id.comment_edit)).setText("是我的，谢谢！");
		detail.findViewById(R.id.comment_send).performClick();
		toast("评论成功");
		Screens.until(() -> Screens.texts(detail).contains("是我的，谢谢！"));
	}

	@Test
	public void aPostsPicturesOpenFullScreen() {
		String chen = neighbour("13816000019", "拍照的陈");
		// The two uploads have widths 64 and 80, so the 80 width later identifies the second
		// picture.
		String first = upload(chen, 64), second = upload(chen, 80);
		// Each id is wrapped in its own pair of bars in the post's picture field.
		SQIpUtil.OTHERTJ(chen, 1, "今天的晚霞", 2, "|" + first + "||" + second + "|");
		Activity detail = PostScreens.open(PostScreens.menu(Screens.inCommunity("13816000009", "abc123", "看图九"), 2), "今天的晚霞");
		GridView photos = (GridView) detail.findViewById(R.id.gridview);
		Screens.until(() -> photos.getAdapter() != null);
		// Clicking the second cell opens the viewer positioned at 2 of 2.
		photos.getAdapter().getView(1, null, photos).performClick();
		Activity zoom = Screens.next();
		assertEquals("2/2", text(zoom, R.id.text));
		ViewPager pager = (ViewPager) zoom.findViewById(R.id.viewpager);
		// The page shown may be the pager's child 0 or child 1, so either one having width 80
		// passes.
		Screens.until(() -> width((ImageView) pager.getChildAt(0)) == 80 || width((ImageView) pager.getChildAt(1)) == 80);
	}

	/**
	 * Returns the width of the view's bitmap, or -1 for a null view or a drawable that is not a
	 * BitmapDrawable, so a page still loading fails the check without throwing.
	 */
	private static int width(ImageView view) {
		Drawable d = view == null ? null : view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void theAuthorWritesAnotherPostOfTheTypeOrDeletesThisOne() {
		Activity main = Screens.inCommunity("13816000010", "abc123", "作者十");
		// Two posts are seeded; the first remains as the row that shows the list has loaded after
		// the second is deleted.
		SQIpUtil.OTHERTJ(MyApplication.user.yid, MyApplication.villageColumns.Id, "旧书两箱", 2, "");
		SQIpUtil.OTHERTJ(MyApplication.user.yid, MyApplication.villageColumns.Id, "闲置花盆免费送", 2, "");
		Activity posts = PostScreens.menu(main, 2);
		PostScreens.tab(posts, R.id.tab2, "闲置花盆免费送");
		Activity detail = PostScreens.open(posts, "闲置花盆免费送");
		Screens.until(() -> detail.findViewById(R.id.title_more).isShown());
		detail.findViewById(R.id.title_more).performClick();
		popup(R.id.edit);
		Activity editor = Screens.next();
		assertEquals(SSPEditActivity.class, editor.getClass());
		assertEquals("随手拍", text(editor, R.id.title_name));
		popup(R.id.close);
		popup(R.id.ok);
		toast("删除成功");
		Screens.until(() -> detail.findViewById(R.id.state).isShown());
		Activity after = PostScreens.menu(main, 2);
		PostScreens.row(after, "旧书两箱");
		assertNull(PostScreens.shown(after, "闲置花盆免费送"));
	}

	@Test
	public void onlyACommentsAuthorOrThePostsAuthorMayDeleteIt() {
		String feng = neighbour("13816000015", "发帖的冯");
		String chu = neighbour("13816000016", "评论的褚");
		long id = SQIpUtil.OTHERTJ(feng, 1, "电梯又坏了", 2, "");
		SQIpUtil.PLFB(id, 2, 0, chu, "", feng, "已经报修了");
		Activity detail = PostScreens.open(PostScreens.menu(Screens.inCommunity("13816000018", "abc123", "路过十八"), 2), "电梯又坏了");
		Screens.until(() -> Screens.texts(detail).contains("已经报修了"));
		ListView comments = (ListView) detail.findViewById(R.id.commentlist);
		// Drains any intents already started for result, so the next check sees only what the
		// click starts.
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
		}
		comments.performItemClick(null, 0, 0);
		// A bystander clicking a neighbour's comment starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		((EditText) detail.findViewById(R.id.comment_edit)).setText("我也遇到了");
		detail.findViewById(R.id.comment_send).performClick();
		toast("评论成功");
		Screens.until(() -> Screens.texts(detail).contains("我也遇到了"));
		// After the user's own comment is posted, row 0 is expected to be that comment, and
		// clicking it must start CommentContextMenu.
		comments.performItemClick(null, 0, 0);
		assertEquals(CommentContextMenu.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}

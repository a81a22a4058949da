/*
 * Checks that a neighbour's like and comment on the user's post raise the chat badge, and that
 * reading each list lowers it. The post, like and comment are created directly through SQIpUtil
 * calls. The test then opens the comments and likes screens from the messages screen, going back
 * to main after each to read the badge, and finally opens the post from a comment row.
 */
package cn.callatro.jmk.activity.chat;

import static cn.callatro.jmk.activity.function.PostScreens.back;
import static cn.callatro.jmk.activity.function.PostScreens.badge;
import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

@RunWith(AppTestRunner.class)
public class CommentZanTest {

	@Before
	public void reset() {
		MyApplication.user = null;
	}

	@Test
	public void aNeighboursLikeAndCommentOnMyPostShowUntilIReadThem() {
		String sun = neighbour("13816000051", "热心的孙");
		Activity main = Screens.inCommunity("13816000050", "abc123", "发帖五十");
		String me = MyApplication.user.yid;
		// Creates the post as the signed-in user in the current community; the returned id ties
		// the later like and comment to it.
		long id = SQIpUtil.OTHERTJ(me, MyApplication.villageColumns.Id, "谁有多余的纸箱", 2, "");
		SQIpUtil.MessageOperation(id, me, 2, sun, 0, 1);
		SQIpUtil.PLFB(id, 2, 0, sun, "", me, "我家有三个");
		// One like plus one comment make the badge 2; the badge updates asynchronously, hence the
		// wait.
		Screens.until(() -> "2".equals(badge(main)));

		main.findViewById(R.id.chat).performClick();
		Activity messages = Screens.next();
		messages.findViewById(R.id.comment).performClick();
		Activity comments = Screens.next();
		Screens.until(() -> Screens.texts(comments).containsAll(List.of("热心的孙", "我家有三个", "谁有多余的纸箱")));
		back(main);
		// Reading the comments clears one, leaving 1; reading the likes next leaves an empty
		// badge, not 0.
		assertEquals("1", badge(main));
		messages.findViewById(R.id.zan).performClick();
		Activity likes = Screens.next();
		Screens.until(() -> Screens.texts(likes).containsAll(List.of("热心的孙", "谁有多余的纸箱")));
		back(main);
		assertEquals("", badge(main));

		((PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
		Activity post = Screens.next();
		assertEquals(OtherDetailActivity.class, post.getClass());
		Screens.until(() -> "谁有多余的纸箱".equals(text(post, R.id.content)));
	}
}

/*
 * Exercises chat through the messaging SDK's chat manager. receive and notice inject text or
 * command messages as if a neighbour had sent them, then run the looper. leave imitates the system
 * closing a screen after its back button is tapped. choose drives a menu screen that was opened
 * for a result. The tests check the main screen's unread badge, posted notifications, the
 * conversation list and the blacklist. reset clears the static user and
 * ChatActivity.activityInstance, so each test starts with no chat marked as open.
 */
package cn.callatro.jmk.activity;

import static cn.callatro.jmk.activity.function.PostScreens.back;
import static cn.callatro.jmk.activity.function.PostScreens.badge;
import static cn.callatro.jmk.activity.function.PostScreens.neighbour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.ConversationUserDao;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.chat.CommentActivity;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;

@RunWith(AppTestRunner.class)
public class ChatTest {

	@Before
	public void reset() {
		MyApplication.user = null;
		ChatActivity.activityInstance = null;
	}

	private static void receive(String from, String text) {
		// The message is built with createSendMessage and then passed to receiveMessage with the
		// sender id, so the app handles it as incoming. idle lets the app's handlers run before
		// any assertion reads the badge.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(from, message);
		Screens.idle();
	}

	private static void notice(String from, String action) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		// The action string, such as ZAN_UNREAD or COMMENT_UNREAD, is what the app turns into
		// counters and notifications.
		message.addBody(new CmdMessageBody(action));
		EMChatManager.getInstance().receiveMessage(from, message);
		Screens.idle();
	}

	/** Opens a context menu the screen started for a result, lets the user click, hands the result back. */
	private static void choose(Activity screen, int... clicks) {
		Activity menu = Screens.opened(screen);
		for (int id : clicks)
			menu.findViewById(id).performClick();
		Screens.returned(screen, menu);
		Screens.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast keeps the next choose call from seeing this success toast and
		// returning too early.
		ShadowToast.reset();
	}

	private static String notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the body text of the notification posted under this id through the Robolectric
		// shadow of the NotificationManager.
		return shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The screen is closed by the user: the system pauses, stops and destroys it. */
	private static void leave(Activity screen) {
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
		// Clicking back only finishes the screen. Here pause, stop and destroy are called in that
		// order, so any code that reacts to the screen closing runs before the test goes on.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnStop(screen);
		instrumentation.callActivityOnDestroy(screen);
		Screens.idle();
	}

	/** The row of the home feed that shows this text, once the feed has loaded. */
	private static View feedRow(Activity main, String content) {
		// A one-element array lets the polling lambda record the row it found.
		View[] row = new View[1];
		Screens.until(() -> {
			ListView feed = (ListView) main.findViewById(R.id.scroll).findViewById(R.id.list);
			// The adapter is null until the feed loads. getView with a null convert view builds a
			// fresh row each time, and the last matching row wins.
			for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
				View view = feed.getAdapter().getView(i, null, feed);
				TextView text = (TextView) view.findViewById(R.id.list_item_content);
				if (text != null && text.getText().toString().contains(content))
					row[0] = view;
			}
			return row[0] != null;
		});
		return row[0];
	}

	@Test
	public void chatWithTheAuthorOfAPost() {
		// The neighbour's id is lowercased before it is used as the message sender and the
		// conversation key.
		String liu = neighbour("13814000013", "刘阿姨").toLowerCase();
		// Publishes a feed entry by that neighbour so the feed has a row with a chat button. A
		// result above zero counts as success.
		assertTrue(SQIpUtil.OTHERTJ(liu, 1, "谁家的猫跑到我家了", 2, "") > 0);
		Activity main = Screens.inCommunity("13814000003", "abc123", "聊天三");
		feedRow(main, "谁家的猫跑到我家了").findViewById(R.id.chatto).performClick();
		Activity chat = Screens.next();
		assertTrue(Screens.texts(chat).contains("刘阿姨"));
		((EditText) chat.findViewById(R.id.edit)).setText("是我家的，马上来接");
		chat.findViewById(R.id.send).performClick();
		Screens.idle();
		assertTrue(Screens.texts(chat).contains("是我家的，马上来接"));
		leave(chat);

		main.findViewById(R.id.chat).performClick();
		Activity conversations = Screens.next();
		assertTrue(Screens.texts(conversations).containsAll(List.of("刘阿姨", "是我家的，马上来接")));
		leave(conversations);

		receive(liu, "好的，在3幢楼下");
		// One incoming message while no chat is open raises the badge to 1. Reading the
		// conversation and going back clears it to an empty string.
		assertEquals("1", badge(main));
		main.findViewById(R.id.chat).performClick();
		conversations = Screens.next();
		((ListView) conversations.findViewById(R.id.list)).performItemClick(null, 0, 0);
		chat = Screens.next();
		assertTrue(Screens.texts(chat).contains("好的，在3幢楼下"));
		leave(chat);
		leave(conversations);
		back(main);
		assertEquals("", badge(main));
	}

	@Test
	public void messagesFromTheOpenChatAreReadAtOnce() {
		String zhao = neighbour("13814000014", "赵师傅").toLowerCase(), sun = neighbour("13814000015", "孙老师").toLowerCase();
		Activity main = Screens.inCommunity("13814000004", "abc123", "聊天四");
		receive(zhao, "水管修好了");
		assertEquals("1", badge(main));
		main.findViewById(R.id.chat).performClick();
		Activity conversations = Screens.next();
		((ListView) conversations.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Activity chat = Screens.next();
		receive(zhao, "记得试一下热水");
		// A message to the chat that is open shows at once and leaves the badge unchanged. The
		// final badge of 1 comes from the other sender alone, because the first message was read
		// when the chat opened.
		assertTrue(Screens.texts(chat).contains("记得试一下热水"));
		receive(sun, "明天家长会");
		assertEquals("1", badge(main));
	}

	@Test
	public void likeAndCommentNoticesRaiseTheBadges() {
		String li = neighbour("13814000011", "点赞的李").toLowerCase();
		Activity main = Screens.inCommunity("13814000001", "abc123", "通知一");
		notice(li, "ZAN_UNREAD");
		notice(li, "COMMENT_UNREAD");
		notice(li, "COMMENT_UNREAD");
		// One like and two comments add up to 3. They post notifications under ids 12 and 13, and
		// zan_num and comment_num split the count.
		assertEquals("3", badge(main));
		assertEquals("有人赞了你", notification(12));
		assertEquals("您有新的评论", notification(13));
		main.findViewById(R.id.chat).performClick();
		Activity conversations = Screens.next();
		assertEquals("1", ((TextView) conversations.findViewById(R.id.zan_num)).getText().toString());
		assertEquals("2", ((TextView) conversations.findViewById(R.id.comment_num)).getText().toString());
		conversations.findViewById(R.id.comment).performClick();
		assertTrue(Screens.next() instanceof CommentActivity);
		back(main);
		// Opening the comment screen clears the comment count, which leaves only the like on the
		// badge.
		assertEquals("1", badge(main));
	}

	@Test
	public void aBlockedNeighbourIsSilencedUntilTakenOffTheBlacklist() {
		String wang = neighbour("13814000012", "隔壁老王").toLowerCase();
		Activity main = Screens.inCommunity("13814000002", "abc123", "屏蔽二");
		receive(wang, "借个梯子");
		assertEquals("1", badge(main));
		// The long-press menu acts on the stored conversation user, so the test waits until it is
		// saved.
		Screens.until(() -> new ConversationUserDao(main).getConservationUser(wang) != null);
		main.findViewById(R.id.chat).performClick();
		Activity conversations = Screens.next();
		ListView list = (ListView) conversations.findViewById(R.id.list);
		assertTrue(Screens.texts(conversations).contains("隔壁老王"));
		// Fires the long-press listener directly on the first row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		choose(conversations, R.id.pingbi, R.id.ok);

		receive(wang, "在吗");
		// After blocking, the new message does not raise the badge.
		assertEquals("1", badge(main));

		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(R.id.wpbd).performClick();
		Activity blacklist = Screens.next();
		assertTrue(Screens.texts(blacklist).contains("隔壁老王"));
		ListView blocked = (ListView) blacklist.findViewById(R.id.list);
		blocked.performItemClick(null, 0, 0);
		choose(blacklist, R.id.delete, R.id.ok);
		assertTrue(Screens.texts(blacklist).contains("黑名单为空"));

		receive(wang, "还在吗");
		// Once the neighbour is off the blacklist, messages count again and the badge rises to 2.
		assertEquals("2", badge(main));
	}
}

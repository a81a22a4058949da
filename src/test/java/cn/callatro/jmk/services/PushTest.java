/*
 * Feeds JSON text messages to XGMessageReceiver as the push service would and checks the
 * notifications it posts. Notice pushes are posted under MessageId, and workflow pushes for the
 * logged-in phone under entityId. A push for another phone or for an unknown processName posts
 * nothing. Each test logs in first, and push idles the looper so the notification can then be read
 * by its id.
 */
package cn.callatro.jmk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.android.tpush.XGPushTextMessage;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.CardPacketActivity;
import cn.callatro.jmk.activity.wuye.WYDetailActivity;
import cn.callatro.jmk.activity.wuye.WYTSDetailActivity;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class PushTest {
	private static final String PHONE = "13811000001";

	@Before
	public void logIn() {
		MyApplication.user = null;
		Screens.loggedIn(PHONE, "abc123", "推送一");
	}

	private static void push(String content) {
		new XGMessageReceiver().onTextMessage(RuntimeEnvironment.getApplication(), new XGPushTextMessage(content, null));
		Screens.idle();
	}

	private static Notification posted(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives null when no notification has that id, which the last test relies on.
		return shadowOf(nm).getNotification(id);
	}

	private static Intent opens(int id) {
		// The PendingIntent shadow returns the intent it was built from, so a test can check or
		// launch the screen a tap would open.
		return shadowOf(posted(id).contentIntent).getSavedIntent();
	}

	@Test
	public void aNoticePushOpensTheNoticeDetail() {
		// A notice push is posted under its MessageId, 2 here, titled with MessageTitle.
		push("{\"code\":1,\"data\":{\"MessageId\":2,\"MessageTitle\":\"6月10日停水通知\",\"MessageSummary\":\"8:00至14:00停水\",\"Message\":\"XXGG\"}}");
		assertEquals("6月10日停水通知", posted(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Activity detail = Screens.launch(opens(2));
		TextView title = (TextView) detail.findViewById(R.id.title);
		Screens.until(() -> "6月10日停水通知".equals(title.getText().toString()));

		push("{\"code\":1,\"data\":{\"MessageId\":3,\"MessageTitle\":\"电梯年检\",\"MessageSummary\":\"\",\"Message\":\"WYGG\"}}");
		// Message WYGG sends the tap to another detail screen, which is expected to show 电梯年检通知
		// rather than the pushed title.
		Activity property = Screens.launch(opens(3));
		TextView propertyTitle = (TextView) property.findViewById(R.id.title);
		Screens.until(() -> "电梯年检通知".equals(propertyTitle.getText().toString()));
	}

	@Test
	public void workflowPushesOpenTheirScreens() {
		// The repair push posts under entityId 31 and passes entityId, processInstanceId and
		// taskId as ID1, ID2 and ID3.
		push("{\"message\":\"您的报修已派工\",\"cellphone\":\"" + PHONE + "\",\"entityId\":\"31\",\"taskId\":\"t1\",\"processInstanceId\":\"p1\",\"type\":\"2\",\"processName\":\"repair\"}");
		Intent repair = opens(31);
		assertEquals(WYDetailActivity.class.getName(), repair.getComponent().getClassName());
		assertEquals("31", repair.getStringExtra("ID1"));
		assertEquals("p1", repair.getStringExtra("ID2"));
		assertEquals("t1", repair.getStringExtra("ID3"));
		push("{\"message\":\"您的投诉已受理\",\"cellphone\":\"" + PHONE + "\",\"entityId\":\"32\",\"processName\":\"complain\"}");
		assertEquals(WYTSDetailActivity.class.getName(), opens(32).getComponent().getClassName());
		push("{\"message\":\"您收到一张优惠券\",\"cellphone\":\"" + PHONE + "\",\"type\":\"sendcoupon\"}");
		// The coupon push carries no entityId; its notification is read under id 2.
		assertEquals(CardPacketActivity.class.getName(), opens(2).getComponent().getClassName());
	}

	@Test
	public void pushesForOthersOrUnknownPostNothing() {
		// The first push names another phone and the second an unknown processName; neither may
		// post under its entityId.
		push("{\"message\":\"您的报修已派工\",\"cellphone\":\"13811000999\",\"entityId\":\"41\",\"processName\":\"repair\"}");
		push("{\"message\":\"?\",\"cellphone\":\"" + PHONE + "\",\"entityId\":\"42\",\"processName\":\"other\"}");
		assertNull(posted(41));
		assertNull(posted(42));
	}
}

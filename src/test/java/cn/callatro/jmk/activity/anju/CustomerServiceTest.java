/*
 * Plays both sides of a support chat. The test signs an agent account into the local XMPP server
 * with Smack, then drives the app from the housing tab to the service desk, checks the desk's
 * hours and dial intent, and opens the chat. Messages the app sends reach the agent's inbox queue
 * through the chat listener. The agent's reply, sent on the chat the listener queued, must show as
 * the second row of the app's chat list. The connection is kept in a field so that leave can
 * disconnect it even when the test fails.
 */
package cn.callatro.jmk.activity.anju;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.fragments.HousingTab;

/** Needs the XMPP server of stubs/prosody running on 127.0.0.1:5222 (.ci/run starts it). */
@RunWith(AppTestRunner.class)
public class CustomerServiceTest {

	/**
	 * Stays null until the test connects, which is why leave checks it before disconnecting.
	 */
	private XMPPConnection agent;

	@After
	public void leave() {
		if (agent != null)
			agent.disconnect();
	}

	@Test
	public void callsTheDeskAndChatsWithItsAgent() throws Exception {
		BlockingQueue<Chat> chats = new LinkedBlockingQueue<Chat>();
		BlockingQueue<String> inbox = new LinkedBlockingQueue<String>();
		agent = agent("kefu_cy1001", "desk1001");
		// The listener fires when the app opens a chat with the agent; the chat is queued so the
		// agent can reply, and every incoming message body goes to inbox.
		agent.getChatManager().addChatListener((chat, local) -> {
			chats.add(chat);
			chat.addMessageListener((c, m) -> inbox.add(m.getBody()));
		});
		Activity main = HousingTab.open("13900090601", "kf1234", "客服九一");
		HousingTab.tap(main, 2);
		Activity desk = Screens.next();
		// Waits for the desk's phone number to load from the server before reading the other
		// fields.
		Screens.until(() -> text(desk, R.id.tel).length() > 0);
		assertEquals("每天 8:00-20:00", text(desk, R.id.time));
		desk.findViewById(R.id.boda).performClick();
		// Dialing is checked through the next intent the application started, not through a new
		// screen; it must be ACTION_DIAL with a tel: URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0571-88001100", dial.getAction() + " " + dial.getData());

		desk.findViewById(R.id.chat).performClick();
		Activity chat = Screens.opened(desk);
		Screens.until(() -> text(chat, R.id.title_name).equals("翠苑客服小张"));
		((EditText) chat.findViewById(R.id.edit)).setText("你好，厨房水管漏水");
		chat.findViewById(R.id.send).performClick();
		// Waits up to ten seconds for the message to reach the agent; if it never arrives, the
		// poll returns null and the assertion fails.
		assertEquals("你好，厨房水管漏水", inbox.poll(10, TimeUnit.SECONDS));
		// The listener queued the chat when the app's message arrived, so a short poll is enough;
		// a null here would throw before the reply is sent.
		chats.poll(1, TimeUnit.SECONDS).sendMessage("好的，马上派师傅上门");
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Two rows are expected: the user's message, then the agent's reply at index 1, which must
		// carry the agent's display name.
		Screens.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("翠苑客服小张", text(list.getAdapter().getView(1, null, list), R.id.name));
		assertEquals("好的，马上派师傅上门", text(list.getAdapter().getView(1, null, list), R.id.content));
	}

	/** The service desk's agent, signed in to the XMPP server (registered there on first use). */
	private static XMPPConnection agent(String name, String password) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		// Turns off SASL authentication and TLS for the local connection.
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		try {
			// Registration is tried on every call: a conflict error means the account already
			// exists and login goes ahead, while any other failure, or one with no XMPP error, is
			// rethrown.
			connection.getAccountManager().createAccount(name, password);
		} catch (XMPPException e) {
			if (e.getXMPPError() == null || !XMPPError.Condition.conflict.toString().equals(e.getXMPPError().getCondition()))
				throw e;
		}
		// Logs in under the resource name desk for this session.
		connection.login(name, password, "desk");
		return connection;
	}
}

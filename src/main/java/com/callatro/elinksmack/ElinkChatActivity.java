/*
 * Works through BaseActivity's hooks. init reads the server and user details from the intent
 * extras, initWeight builds the list and the end-session popup, setListener wires clicks and the
 * two broadcasts, and setData starts the sign-in chain. ChatManager reports each step back through
 * the Callback methods. The KF lookup and the logout requests run on worker threads and return to
 * the UI thread before touching views. Every shown message goes through addMessage, which appends
 * on the UI thread, so the message list only changes there.
 */
package com.callatro.elinksmack;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * Live customer-service chat. Registers and logs in to the openfire server of the extras, asks the
 * KF server (KF_url) for an agent and chats with that agent's JID. A zhuanjie broadcast moves the
 * chat to another agent; a received file is listed by name. Leaving asks first, then logs out of
 * the KF server.
 */
public class ElinkChatActivity extends BaseActivity implements View.OnClickListener, Callback,
		MessageListener {

	private String serviceTeamCode, kfUrl, nickname, mobile, username, password, avatar, systemFlag;
	private ChatManager chatManager;
	/**
	 * Tells the first onSuccess, from account creation, apart from the second, from login, because
	 * both report through the same callback.
	 */
	private boolean registered;
	private Chat chat;
	private String agentName;
	private List<MessageBody> messages = new ArrayList<MessageBody>();
	private ChatAdapter adapter;
	private ListView list;
	private EditText edit;
	private TextView title;
	private PopupWindow popupWindow;
	private View popView;

	@Override
	protected void init() {
		Intent intent = getIntent();
		serviceTeamCode = intent.getStringExtra("Id");
		kfUrl = intent.getStringExtra("KF_url");
		nickname = intent.getStringExtra("NICKNAME");
		mobile = intent.getStringExtra("MOBILE");
		username = intent.getStringExtra("USERNAME");
		password = intent.getStringExtra("PASSWORD");
		avatar = intent.getStringExtra("AVATAR");
		systemFlag = getResources().getString(R.string.systemFlag);
		// PORT must be a decimal string; a missing or non-numeric value makes parseInt throw here.
		chatManager = ChatManager.getInstance(this, intent.getStringExtra("OpenFireUrl"),
				Integer.parseInt(intent.getStringExtra("PORT")));
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_chat);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("联系客服");
		list = (ListView) findViewById(R.id.list);
		edit = (EditText) findViewById(R.id.edit);
		adapter = new ChatAdapter();
		list.setAdapter(adapter);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Setting a background drawable on the focusable popup lets an outside touch or the back
		// key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		((TextView) popView.findViewById(R.id.text)).setText("确认要结束会话？");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		registerReceiver(fileReceiver, new IntentFilter(ChatManager.ACTION));
		registerReceiver(zhuanjieReceiver, new IntentFilter(ChatManager.ACTION_ZJ));
	}

	@Override
	public void setData() {
		loadingStart();
		chatManager.createAccount(username, password, this);
	}

	@Override
	public void onSuccess() {
		// The first success is account creation, so this logs in with the same credentials and
		// comes back here on the login's success.
		if (!registered) {
			registered = true;
			chatManager.login(username, password, this);
			return;
		}
		// The KF lookup runs off the UI thread. Its result is handled back on the UI thread, where
		// loading stops in every case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final KeFu keFu = KFUtils.getKF(kfUrl, systemFlag, serviceTeamCode, username,
						nickname, mobile, avatar);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingStop();
						// A null agent or an empty JID leaves the screen without a Chat, so Send
						// keeps showing the please-wait toast.
						if (keFu == null || TextUtils.isEmpty(keFu.JID)) {
							showToast("暂无客服在线");
						} else {
							startChat(keFu.JID, keFu.nickname);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onError(int errorCode, String errmsg) {
		loadingStop();
		showToast("客服连接失败");
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	private void startChat(String jid, String name) {
		chat = chatManager.createChat(jid, this);
		agentName = name;
		title.setText(name);
	}

	@Override
	public void processMessage(Chat c, Message message) {
		// Messages without a body are not shown.
		if (message.getBody() != null) {
			// Incoming text is labelled with the current agent's name. addMessage posts to the UI
			// thread, so this may be called from the chat library's thread.
			addMessage(agentName, message.getBody());
		}
	}

	private void addMessage(final String from, final String desc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageBody body = new MessageBody();
				body.from = from;
				body.desc = desc;
				messages.add(body);
				adapter.notifyDataSetChanged();
				list.setSelection(messages.size() - 1);
			}
		});
	}

	private BroadcastReceiver fileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addMessage(agentName, "[文件] " + intent.getStringExtra(ChatManager.FILENAME));
		}
	};

	private BroadcastReceiver zhuanjieReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The DESC extra is JSON holding jid and nickName. optString turns a missing field
				// into an empty string, and malformed JSON is only logged.
				JSONObject json = new JSONObject(intent.getStringExtra(ChatManager.DESC));
				// Creates a new Chat with this activity as its listener. agentName is replaced
				// before the notice is added, so the notice names the new agent.
				startChat(json.optString("jid"), json.optString("nickName"));
				addMessage(agentName, "已为您转接至" + agentName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String text = edit.getText().toString();
			if (TextUtils.isEmpty(text)) {
				break;
			}
			// There is no Chat to send on until an agent has been found.
			if (chat == null) {
				showToast("正在连接客服，请稍候");
				break;
			}
			try {
				chat.sendMessage(text);
				// The text is echoed into the list only after sendMessage returns without
				// throwing. The input is kept on failure so the user can resend it.
				addMessage(nickname, text);
				edit.setText("");
			} catch (XMPPException e) {
				e.printStackTrace();
				showToast("发送失败");
			}
			break;
		case R.id.back:
			// Back asks for confirmation instead of leaving; the popup's OK button does the actual
			// exit.
			enable(false);
			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.ok:
			popupWindow.dismiss();
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在结束会话...");
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Tells the KF server the user has left, then drops the XMPP connection, both
					// off the UI thread. The activity finishes once both steps are done.
					KFUtils.exitKF(kfUrl, systemFlag, serviceTeamCode, username);
					if (chatManager.isConnect()) {
						chatManager.disconnect();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							finish();
						}
					});
				}
			}).start();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, back falls through to the default handling; otherwise it
		// opens the confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK && !popupWindow.isShowing()) {
			enable(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(fileReceiver);
		unregisterReceiver(zhuanjieReceiver);
		// Detaches from the chat and closes the connection even if the activity ends without going
		// through OK.
		if (chat != null) {
			chat.removeMessageListener(this);
		}
		if (chatManager.isConnect()) {
			chatManager.disconnect();
		}
		super.onDestroy();
	}

	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the ViewHolder caches the two text views found when a row is
			// first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ElinkChatActivity.this).inflate(
						R.layout.adapter_chat_message, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBody body = messages.get(position);
			holder.name.setText(body.from);
			holder.content.setText(body.desc);
			return convertView;
		}

		class ViewHolder {
			TextView name, content;
		}
	}
}

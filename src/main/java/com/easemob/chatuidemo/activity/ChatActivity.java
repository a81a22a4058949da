/*
 * Runs through BaseFragmentActivity's hooks. init resolves the peer's name and opens the SDK
 * conversation, clearing its unread count and the app-wide newMsg entry. initWeight shows the
 * conversation, and setListener registers for new-message broadcasts. The list reads straight from
 * the conversation, so sending and receiving only need refresh to notify the adapter and jump to
 * the end. activityInstance points at this screen until onDestroy clears it, and getToChatUsername
 * tells which peer is open.
 */
package com.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.ConversationUserDao;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo2.R;

/**
 * Chat with one user ("userId", the lower-case yid; "nickName" and "mediaId" name and avatar id
 * when the caller knows them). The peer is cached in ConversationUserDao so notifications and the
 * conversation list can name them, and the first message of a visit is preceded by a "cmdAction"
 * command carrying this user's yid, nick name and avatar, which the peer's MainActivity caches.
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static ChatActivity activityInstance;

	private String toChatUsername;
	private String nickName;
	private EMConversation conversation;
	private ListView list;
	private EditText edit;
	private MessageAdapter adapter;
	/**
	 * True once this visit's introduction command has been sent or is in flight. It is reset if
	 * that send fails, so the next message tries again.
	 */
	private boolean introduced;

	@Override
	protected void init() {
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		nickName = getIntent().getStringExtra("nickName");
		ConversationUserDao dao = new ConversationUserDao(this);
		// An unknown peer is cached only when a nick name was passed in. For a known peer, a
		// missing nick name is filled from the cache, and a passed nick name never overwrites the
		// cached one.
		if (!dao.userIsExists(toChatUsername)) {
			if (!TextUtils.isEmpty(nickName)) {
				UserEntity user = new UserEntity();
				user.setyId(toChatUsername);
				user.setLoginName(nickName);
				user.setHeadImage(getIntent().getStringExtra("mediaId"));
				dao.saveConservationUser(user);
			}
		} else if (TextUtils.isEmpty(nickName)) {
			nickName = dao.getConservationUser(toChatUsername).getLoginName();
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		DemoApplication.newMsg.remove(toChatUsername);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_chat);
		((TextView) findViewById(R.id.title_name))
				.setText(TextUtils.isEmpty(nickName) ? toChatUsername : nickName);
		list = (ListView) findViewById(R.id.list);
		edit = (EditText) findViewById(R.id.edit);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		// Opens at the newest message.
		list.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// For an ordered broadcast, the priority puts this receiver ahead of lower ones, so its
		// abortBroadcast can keep them from also handling messages from the open peer.
		filter.setPriority(5);
		registerReceiver(receiver, filter);
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			String text = edit.getText().toString();
			if (TextUtils.isEmpty(text)) {
				break;
			}
			// The introduction is queued before the text, so the peer can learn who is writing
			// before the first message arrives.
			if (!introduced) {
				introduce();
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setReceipt(toChatUsername);
			message.addBody(new TextMessageBody(text));
			// The input is cleared before the send result is known. A failed send only shows a
			// toast and does not restore the text.
			edit.setText("");
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					// refresh posts to the UI thread, so it can be called from the send callback.
					refresh();
				}

				@Override
				public void onError(int code, String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
			break;
		}
	}

	private void introduce() {
		introduced = true;
		SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(this);
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.setReceipt(toChatUsername);
		cmd.addBody(new CmdMessageBody("cmdAction"));
		// YID comes from the base activity. The name and avatar id come from preferences and are
		// empty when they were never saved.
		cmd.setAttribute("yid", YID);
		cmd.setAttribute("nickName", sp.getString("LoginName", ""));
		cmd.setAttribute("avatar", sp.getString("AvatarId", ""));
		EMChatManager.getInstance().sendMessage(cmd, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				introduced = false;
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The messages on screen count as read, so the unread count is cleared again on
				// each refresh.
				conversation.resetUnreadMsgCount();
				adapter.notifyDataSetChanged();
				list.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other users are left for other receivers.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				abortBroadcast();
				refresh();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		activityInstance = null;
		super.onDestroy();
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						R.layout.adapter_chat_message, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = (EMMessage) getItem(position);
			// Rows from the peer are labelled with the nick name, or else the user id; every other
			// row is this user's own.
			holder.name.setText(toChatUsername.equals(message.getFrom())
					? (TextUtils.isEmpty(nickName) ? toChatUsername : nickName) : "我");
			holder.content.setText(CommonUtils.getMessageDigest(message, ChatActivity.this));
			return convertView;
		}

		class ViewHolder {
			TextView name, content;
		}
	}
}

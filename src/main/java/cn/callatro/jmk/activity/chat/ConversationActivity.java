/*
 * Lists the current user's chat conversations together with the unread like and comment counts,
 * and carries out the actions picked from a row's context menu. refresh() rebuilds the list from
 * the chat SDK's conversations plus the users stored in ConversationUserDao. It runs on every
 * resume, on every new-message broadcast and after each menu action. Tapping a row opens
 * ChatActivity. Menu actions make their network calls on a worker thread, then report back on the
 * UI thread with a toast and a refresh.
 */
package cn.callatro.jmk.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatContextMenu;
import com.easemob.chatuidemo.db.ConversationUserDao;
import com.easemob.chatuidemo.domain.MyEMConversation;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.net.IpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "消息" screen: likes and comments on my posts (their unread counts are the prefs
 * MainActivity adds to its badge), then one row per chat. A long press opens ChatContextMenu,
 * whose "type" says what to do with that user: 1 unblock, 2 block, 3 unfollow, 4 follow, 5 delete
 * the conversation.
 */
public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request code for ChatContextMenu; onActivityResult ignores results with any other code.
	 */
	private static final int MENU = 1;
	private ListView list;
	private TextView zanNum, commentNum;
	/**
	 * Shared by refresh() and the adapter, and changed only on the UI thread, because every
	 * refresh call runs there.
	 */
	private List<MyEMConversation> conversations = new ArrayList<MyEMConversation>();
	private ConversationAdapter adapter;
	private ConversationUserDao dao;

	@Override
	protected void init() {
		dao = new ConversationUserDao(this);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_conversation);
		((TextView) findViewById(R.id.title_name)).setText("消息");
		zanNum = (TextView) findViewById(R.id.zan_num);
		commentNum = (TextView) findViewById(R.id.comment_num);
		list = (ListView) findViewById(R.id.list);
		adapter = new ConversationAdapter();
		list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.zan).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		filter.setPriority(4);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		conversations.clear();
		for (Map.Entry<String, EMConversation> entry : EMChatManager.getInstance()
				.getAllConversations().entrySet()) {
			// Conversations without messages are skipped because getView shows the last message
			// with messages.get(size - 1), which would fail on an empty list.
			if (entry.getValue().getAllMessages().isEmpty()) {
				continue;
			}
			MyEMConversation item = new MyEMConversation();
			item.setYid(entry.getKey());
			item.setConversation(entry.getValue());
			// The stored user may be null; getView and onItemClick then fall back to the raw id.
			item.setUserEntity(dao.getConservationUser(entry.getKey()));
			conversations.add(item);
		}
		adapter.notifyDataSetChanged();
		SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(this);
		// These counts are only read here; a missing pref shows as 0.
		zanNum.setText(sp.getInt("ZAN_UNREAD", 0) + "");
		commentNum.setText(sp.getInt("COMMENT_UNREAD", 0) + "");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.zan:
			startActivity(new Intent(this, ZanActivity.class));
			break;
		case R.id.comment:
			startActivity(new Intent(this, CommentActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyEMConversation item = conversations.get(position);
		// Nickname and head image are passed only when a stored user exists for this id.
		Intent intent = new Intent(this, ChatActivity.class).putExtra("userId", item.getYid());
		if (item.getUserEntity() != null) {
			intent.putExtra("nickName", item.getUserEntity().getLoginName())
					.putExtra("mediaId", item.getUserEntity().getHeadImage());
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		startActivityForResult(new Intent(this, ChatContextMenu.class).putExtra("username",
				conversations.get(position).getYid()), MENU);
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A menu closed without a choice returns no RESULT_OK and changes nothing.
		if (requestCode != MENU || resultCode != RESULT_OK) {
			return;
		}
		final String username = data.getStringExtra("username");
		// A type outside 1 to 5, including the default 0, leaves ok false and shows the failure
		// toast.
		final int type = data.getIntExtra("type", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// The in-memory contact map is updated only after the server call succeeds,
					// and only if the map exists.
					Map<String, User> contacts = DemoApplication.getInstance().getContactList();
					switch (type) {
					case 1:
						ok = IpUtil.deleteBlack(YID, username);
						if (ok)
							EMContactManager.getInstance().deleteUserFromBlackList(username);
						break;
					case 2:
						ok = IpUtil.addBlack(YID, username);
						if (ok)
							EMContactManager.getInstance().addUserToBlackList(username, false);
						break;
					case 3:
						ok = IpUtil.deleteContact(YID, username);
						if (ok && contacts != null) {
							// The id is removed as given, lower-cased and upper-cased, covering
							// every key form that may be stored; case 4 stores it upper-cased.
							contacts.remove(username);
							contacts.remove(username.toLowerCase());
							contacts.remove(username.toUpperCase());
						}
						break;
					case 4:
						ok = IpUtil.addContact(YID, username);
						if (ok && contacts != null)
							contacts.put(username.toUpperCase(), new User());
						break;
					case 5:
						// Deleting a conversation is local only, so it counts as success unless it
						// throws.
						EMChatManager.getInstance().deleteConversation(username);
						ok = true;
						break;
					}
				} catch (Exception e) {
					// An exception leaves ok at its last value: false if the server call threw,
					// true if only the local update after it did.
					e.printStackTrace();
				}
				final boolean success = ok;
				// The toast and refresh() touch views, so they are posted back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ConversationActivity.this, success ? "操作成功" : "操作失败",
								Toast.LENGTH_SHORT).show();
						refresh();
					}
				});
			}
		}).start();
	}

	class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ConversationActivity.this).inflate(
						R.layout.adapter_conversation, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.unread = (TextView) convertView.findViewById(R.id.unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyEMConversation item = conversations.get(position);
			UserEntity user = item.getUserEntity();
			// Falls back to the conversation id when there is no stored user or no login name.
			holder.name.setText(user != null && user.getLoginName() != null ? user.getLoginName()
					: item.getYid());
			List<EMMessage> messages = item.getConversation().getAllMessages();
			holder.message.setText(CommonUtils.getMessageDigest(
					messages.get(messages.size() - 1), ConversationActivity.this));
			int unread = item.getConversation().getUnreadMsgCount();
			// The badge is hidden when there are no unread messages.
			holder.unread.setText(unread + "");
			holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView name, message, unread;
		}
	}
}

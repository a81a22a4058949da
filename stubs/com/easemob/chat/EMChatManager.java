// Stand-in for the EaseMob chat SDK: accounts, conversations and message delivery kept in memory in this process; user names are case-insensitive (kept lower-cased) as on the EaseMob server.
package com.easemob.chat;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	static final int NOT_LOGIN = -2;
	static final int INVALID_PASSWORD_USERNAME = -1005;

	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** owner -> peer -> conversation */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** messages held for users who are not logged in, delivered at their login */
	private final Map<String, List<EMMessage>> inbox = new HashMap<String, List<EMMessage>>();
	private EMChatOptions chatOptions = new EMChatOptions();
	String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		username = username.toLowerCase();
		if (accounts.containsKey(username))
			throw new EaseMobException("user already exists: " + username);
		accounts.put(username, password);
	}

	/**
	 * Calls the callback at once on the caller's thread, while the EaseMob SDK logs in
	 * asynchronously and calls back from a thread of its own.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		username = username.toLowerCase();
		if (!password.equals(accounts.get(username))) {
			callback.onError(INVALID_PASSWORD_USERNAME, "invalid user or password");
			return;
		}
		currentUser = username;
		List<EMMessage> held = inbox.remove(username);
		if (held != null) {
			for (EMMessage message : held)
				arrive(message);
		}
		callback.onSuccess();
	}

	/**
	 * Does nothing in this stub, while the EaseMob SDK loads the saved conversations from its
	 * local database into memory.
	 */
	public void loadAllConversations() {
		// conversations are kept in memory per user, nothing to load
	}

	public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(NOT_LOGIN, "not logged in");
			return;
		}
		message.from = currentUser;
		message.to = message.to.toLowerCase();
		if (message.type != EMMessage.Type.CMD)
			conversation(currentUser, message.to).messages.add(message);
		EMMessage received = message.copy();
		if (message.to.equals(currentUser)) {
			arrive(received);
		} else {
			if (!inbox.containsKey(message.to))
				inbox.put(message.to, new ArrayList<EMMessage>());
			inbox.get(message.to).add(received);
		}
		callback.onSuccess();
	}

	/** A message reaches the logged-in user as if from the chat server (for a host or a test). */
	public synchronized void receiveMessage(String from, EMMessage message) {
		message.from = from.toLowerCase();
		message.to = currentUser;
		arrive(message);
	}

	private void arrive(EMMessage message) {
		if (EMContactManager.getInstance().blocks(message.to, message.from))
			return;
		if (message.type == EMMessage.Type.CMD) {
			EMChat.getInstance().broadcast(new Intent(getCmdMessageBroadcastAction()).putExtra("msgid", message.msgId).putExtra("message", message));
		} else {
			message.unread = true;
			conversation(message.to, message.from).messages.add(message);
			EMChat.getInstance().broadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.msgId).putExtra("from", message.from));
		}
	}

	private EMConversation conversation(String owner, String username) {
		if (!conversations.containsKey(owner))
			conversations.put(owner, new HashMap<String, EMConversation>());
		Map<String, EMConversation> own = conversations.get(owner);
		if (!own.containsKey(username))
			own.put(username, new EMConversation(username));
		return own.get(username);
	}

	private List<EMConversation> ownConversations() {
		Map<String, EMConversation> own = conversations.get(currentUser);
		return own == null ? new ArrayList<EMConversation>() : new ArrayList<EMConversation>(own.values());
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> own = conversations.get(currentUser);
		return own == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(own);
	}

	public synchronized boolean deleteConversation(String username) {
		Map<String, EMConversation> own = conversations.get(currentUser);
		return own != null && own.remove(username.toLowerCase()) != null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public void activityResumed() {
		// the stand-in posts no notifications of its own to clear
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : ownConversations())
			count += conversation.getUnreadMsgCount();
		return count;
	}

	public synchronized List<String> getConversationsUnread() {
		List<String> usernames = new ArrayList<String>();
		for (EMConversation conversation : ownConversations()) {
			if (conversation.getUnreadMsgCount() > 0)
				usernames.add(conversation.username);
		}
		return usernames;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : ownConversations()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null)
				return message;
		}
		return null;
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username.toLowerCase());
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}
}

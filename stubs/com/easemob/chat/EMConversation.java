// Stand-in for the EaseMob chat SDK: the messages exchanged with one user, in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	final String username;
	final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId))
				return message;
		}
		return null;
	}

	/**
	 * Returns every message kept; the SDK's list holds just those loaded into memory.
	 */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage message : messages)
			message.unread = false;
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread)
				count++;
		}
		return count;
	}
}

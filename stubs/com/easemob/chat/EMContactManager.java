// Stand-in for the EaseMob chat SDK: each user's blacklist, kept in memory; the chat delivers nothing from a blocked user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only updates memory, ignores both and never throws, while the SDK's call updates the chat server
 * and throws EaseMobException on failure.
 */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	/** owner -> blocked user names */
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	private List<String> blackList(String owner) {
		if (!blackLists.containsKey(owner))
			blackLists.put(owner, new ArrayList<String>());
		return blackLists.get(owner);
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		List<String> blackList = blackList(EMChatManager.getInstance().currentUser);
		if (!blackList.contains(username.toLowerCase()))
			blackList.add(username.toLowerCase());
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList(EMChatManager.getInstance().currentUser).remove(username.toLowerCase());
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList(EMChatManager.getInstance().currentUser));
	}

	synchronized boolean blocks(String owner, String username) {
		return blackList(owner).contains(username);
	}
}

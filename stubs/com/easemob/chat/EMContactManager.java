// Stand-in for the EaseMob chat SDK: the blacklist, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		if (!blackList.contains(username))
			blackList.add(username);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList.remove(username);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}
}

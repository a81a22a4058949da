// Stand-in for the EaseMob chat SDK: notification settings of the chat.
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean value) {
		noticedBySound = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}
}

/*
 * Handles the login that SendCmdCallback starts after a not-logged-in error; when that login
 * succeeds, it resends the stored command message through SendAfterLoginCallback.
 */
package cn.callatro.jmk.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

class LoginCallback implements EMCallBack {
	LoginCallback(SendCmdCallback o, EMMessage cmdMsg) {
		outer = o;
		this.cmdMsg = cmdMsg;
	}

	final SendCmdCallback outer;
	private final EMMessage cmdMsg;

	@Override
	public void onSuccess() {
		// Resends the same message object that failed the first time.
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new SendAfterLoginCallback(this));
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onProgress(int progress, String status) {
	}

}

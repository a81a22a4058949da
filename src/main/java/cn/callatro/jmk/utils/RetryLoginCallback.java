/*
 * Second step of the chain that SendCmdRetryCallback starts. When the re-login succeeds, it
 * resends the same command message and passes the result to RetryAfterLoginCallback. A failed
 * login does nothing.
 */
package cn.callatro.jmk.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

class RetryLoginCallback implements EMCallBack {
	RetryLoginCallback(SendCmdRetryCallback o, EMMessage cmdMsg) {
		outer = o;
		this.cmdMsg = cmdMsg;
	}

	final SendCmdRetryCallback outer;
	private final EMMessage cmdMsg;

	@Override
	public void onSuccess() {
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new RetryAfterLoginCallback(this));
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onProgress(int progress, String status) {
	}

}

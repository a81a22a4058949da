/*
 * Callback for a command send that logs each outcome and recovers from error code -2. It logs in
 * with the current user's yid as both name and password, and RetryLoginCallback then resends the
 * stored message. When the user or yid is missing, no login is tried.
 */
package cn.callatro.jmk.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

class SendCmdRetryCallback implements EMCallBack {
	SendCmdRetryCallback(EMMessage cmdMsg) {
		this.cmdMsg = cmdMsg;
	}

	private final EMMessage cmdMsg;

	@Override
	public void onSuccess() {
		Utils.logger("success", "success");
	}

	@Override
	public void onError(int code, String message) {
		Utils.logger("onError", code + "  " + message);
		// 未登录时先登录，再重新发送
		if (code == -2) {
			// Any other error code is only logged.
			if (MyApplication.user != null && MyApplication.user.yid != null) {
				EMChatManager.getInstance().login(MyApplication.user.yid,
						MyApplication.user.yid, new RetryLoginCallback(this, cmdMsg));
			}
		}
	}

	@Override
	public void onProgress(int progress, String status) {
		Utils.logger("progress", progress + "  " + status);
	}

}

/*
 * Last step of the SendCmdCallback chain: it receives the result of resending a command after
 * re-login and only logs success.
 */
package cn.callatro.jmk.utils;

import com.easemob.EMCallBack;

class SendAfterLoginCallback implements EMCallBack {
	SendAfterLoginCallback(LoginCallback o) {
		outer = o;
	}

	final LoginCallback outer;

	@Override
	public void onSuccess() {
		Utils.logger("login", "success");
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onProgress(int progress, String status) {
	}

}

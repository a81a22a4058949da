/*
 * Last step of the retry chain: after RetryLoginCallback resends the command, this only logs
 * success and ignores errors and progress.
 */
package cn.callatro.jmk.utils;

import com.easemob.EMCallBack;

class RetryAfterLoginCallback implements EMCallBack {
	RetryAfterLoginCallback(RetryLoginCallback o) {
		outer = o;
	}

	final RetryLoginCallback outer;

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

/*
 * Reports an asynchronous operation's success, failure with code and message, or progress.
 */
package com.callatro.elinksmack;

public interface Callback {

	public void onSuccess();

	public void onError(int errorCode, String errmsg);
	
	public void onProgress(int progress, String status);
}

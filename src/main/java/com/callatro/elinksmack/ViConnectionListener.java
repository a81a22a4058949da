/*
 * Writes each connection event to the log under the SMACK tag, with the exception for error
 * events, and takes no action of its own.
 */
package com.callatro.elinksmack;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Logs the state of the customer-service connection; smack's ReconnectionManager reconnects.
 */
public class ViConnectionListener implements ConnectionListener {

	private static final String TAG = "SMACK";

	@Override
	public void connectionClosed() {
		Log.i(TAG, "connection closed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e(TAG, "connection closed on error", e);
	}

	@Override
	public void reconnectingIn(int seconds) {
		// seconds is the countdown the library reports before its next attempt.
		Log.i(TAG, "reconnecting in " + seconds + "s");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(TAG, "reconnected");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e(TAG, "reconnection failed", e);
	}
}

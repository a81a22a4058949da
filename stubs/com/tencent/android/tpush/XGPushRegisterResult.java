// Stand-in for the Tencent XG push SDK: result of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String account;

	XGPushRegisterResult(String account) {
		this.account = account;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [account=" + account + "]";
	}
}

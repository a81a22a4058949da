package cn.callatro.jmk.views;

import android.content.Context;

import cn.callatro.jmk.R;

/**
 * Asks for the delivery address of a reservation.
 */
public class AddressDialog {

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.dialog_address);
		}
	}
}

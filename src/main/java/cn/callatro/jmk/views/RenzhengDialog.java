package cn.callatro.jmk.views;

import android.content.Context;

import cn.callatro.jmk.R;

/**
 * Asks the user to get verified. Its layout's dialog_text is a plain text whose hint is the
 * question.
 */
public class RenzhengDialog {

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.dialog_renzheng);
		}
	}
}

/*
 * Static helpers that show Android dialogs: confirm and alert dialogs are built with
 * AlertDialog.Builder and not kept, while a ProgressDialog and a custom-layout loading dialog are
 * held in static fields so that at most one of each is on screen. A repeat show call while one
 * exists only changes its message. closeLoadingDialog dismisses both and clears the fields, and
 * the cancel listeners clear a field when the user backs out, so the next show call builds a fresh
 * dialog.
 */
package com.easemob.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo2.R;

/**
 * 公共对话框
 */
public class CommonDialog {

	/**
	 * Message view inside the custom loading dialog, kept so a later showMyLoadingDialog call can
	 * change the text without inflating the layout again; it is set only when that dialog is
	 * created.
	 */
	private static TextView myLoadText;

	public interface OnDialogCompleteListener {
		void onComplete(String txt, String pwd);
	}

	public interface OnDialogOkClickListener {
		void onClick();
	}

	/**
	 * The one ProgressDialog shared by both showLoadingDialog overloads, updateLoadingDialog and
	 * closeLoadingDialog; null means no progress dialog is held.
	 */
	private static ProgressDialog loadingDialog = null;
	private static Dialog myLoadingDialog = null;
	private static Dialog myAlertDialog = null;

	/**
	 * 确认对话框
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cannelClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, okClick);
		builder.setNegativeButton(android.R.string.cancel, cannelClick);
		// Not cancelable, so the back key does not close it and the user must press one of the two
		// buttons, which run okClick or cannelClick.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * 提示对话框
	 */
	public static void showAlertDialog(Context context, String title, String message,
			final OnDialogOkClickListener onclick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The null check lets callers pass no listener and get a dialog whose OK button
				// only closes it.
				if (null != onclick) {
					onclick.onClick();
				}
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * 加载进度框
	 */
	public static void showLoadingDialog(Context context, String message) {
		// When a dialog is already held, only its message changes, so nested loading calls share
		// one spinner and the context of later calls is ignored.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage(message);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The identity check keeps a cancel coming from an older dialog from clearing
					// a newer one held in the field.
					if (loadingDialog == dialog) {
						loadingDialog = null;
					}
				}
			});
			loadingDialog.show();
		} else {
			loadingDialog.setMessage(message);
		}
	}

	/**
	 * The caller's cancel listener replaces the field-clearing one used by the other overload, so
	 * with this overload the field is cleared only by closeLoadingDialog.
	 */
	public static void showLoadingDialog(Context context, String message,
			final DialogInterface.OnCancelListener onCancel) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage(message);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(onCancel);
			loadingDialog.setCanceledOnTouchOutside(false);
		} else {
			loadingDialog.setMessage(message);
		}
	}

	/**
	 * Closes both loading dialog kinds; when neither is held it does nothing.
	 */
	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (myLoadingDialog != null) {
			myLoadingDialog.dismiss();
			myLoadingDialog = null;
		}
	}

	/**
	 * Changes only the ProgressDialog; the custom loading dialog is updated by calling
	 * showMyLoadingDialog again.
	 */
	public static void updateLoadingDialog(String message) {
		if (loadingDialog != null) {
			loadingDialog.setMessage(message);
		}
	}

	public static void showMyLoadingDialog(Context context, String message) {
		// Any failure while inflating, finding views or showing is printed and swallowed, leaving
		// no dialog shown.
		try {
			if (myLoadingDialog == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.myloading_dialog, null);// 得到加载view
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
				ImageView spaceshipImage = (ImageView) v.findViewById(R.id.imageView1);

				myLoadText = (TextView) v.findViewById(R.id.tipText);// 提示文字
				// 加载动画
				Animation rotatingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
				// 使用ImageView显示动画
				spaceshipImage.startAnimation(rotatingAnimation);
				myLoadText.setText(message);

				myLoadingDialog = new Dialog(context, R.style.dialog);// 创建自定义样式dialog
				myLoadingDialog.setCancelable(true);// 可以用“返回键”取消
				myLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Same identity check as the progress dialog, so only the dialog currently
						// held is forgotten on back-key cancel.
						if (myLoadingDialog == dialog) {
							myLoadingDialog = null;
						}
					}
				});
				myLoadingDialog.setCanceledOnTouchOutside(false);
				myLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
				Window window = myLoadingDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// A dim amount of 0 leaves the screen behind the spinner undarkened.
				lp.dimAmount = 0f;
				window.setAttributes(lp);
				myLoadingDialog.show();
			} else {
				// Relies on myLoadText having been set when the held dialog was created.
				myLoadText.setText(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

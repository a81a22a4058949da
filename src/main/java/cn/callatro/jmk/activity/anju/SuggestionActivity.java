/*
 * Collects a complaint or suggestion (content, optional phone, address and a type from two radio
 * buttons) and submits it through SQIpUtil.TSJY on a background thread. initWeight builds the
 * form, a non-cancellable progress dialog and a full-screen discard-edit popup. setListener wires
 * the clicks, the touch handlers and 10-line caps on content and address, and setData pre-fills
 * the phone. onClick validates the input, checks the login state and submits. Success shows the
 * contain overlay with a thank-you message and finishes after 2000 ms; failure shows a toast and
 * leaves the form for another try.
 */
package cn.callatro.jmk.activity.anju;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

public class SuggestionActivity extends BaseActivity implements OnClickListener {
	private EditText content;
	private EditText tel;
	private EditText address;
	private ProgressDialog dialog;
	private String addressString;
	private String contentString;
	private String phone;
	private RadioButton wyts;
	private RadioButton wyjy;
	/**
	 * Category sent with the request: 2 when wyts is checked, 1 when wyjy is. If neither is
	 * checked it keeps the value from the previous submit, which is 0 at start.
	 */
	private int type = 0;
	private TextView popText;
	private PopupWindow popupWindow;
	private View popView;
	private RelativeLayout contain;

	@Override
	protected void init() {
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_suggestion);
		contain = (RelativeLayout) findViewById(R.id.contain);
		((TextView) findViewById(R.id.title_name)).setText("投诉建议");
		popText = (TextView) findViewById(R.id.text);
		dialog = new ProgressDialog(this);
		// Non-cancellable by back or outside touch, so only the worker's UI callbacks can dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在提交");
		wyts = (RadioButton) findViewById(R.id.wyts);
		wyjy = (RadioButton) findViewById(R.id.wyjy);
		((TextView) findViewById(R.id.ssp_bottom)).setText("提交");
		// 定义了一个popWindow显示样式
		popView = LayoutInflater.from(SuggestionActivity.this).inflate(
				R.layout.popwindow, null);
		// 将布局文件设置给popupwindow
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 设置透明背景
		ColorDrawable dw = new ColorDrawable(0);
		// Color 0 is fully transparent, so the full-screen popup doesn't tint the form beneath it.
		popupWindow.setBackgroundDrawable(dw);
		((TextView) popView.findViewById(R.id.text)).setText("确认要放弃编辑？");

		content = (EditText) findViewById(R.id.content);
		tel = (EditText) findViewById(R.id.tel);
		address = (EditText) findViewById(R.id.address);

	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		contain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contain.setVisibility(View.GONE);
				return true;
			}
		});

		// Consumes touches on the message text so they don't reach the views behind it.
		popText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// getLineCount counts laid-out lines, so wrapped long lines count toward the
				// 10-line cap as well as newlines.
				int lineCount = content.getLineCount();
				if (lineCount > 10) {
					String str = s.toString();
					int cursorStart = content.getSelectionStart();
					int cursorEnd = content.getSelectionEnd();
					// With a collapsed cursor inside the text, the character before it is removed,
					// e.g. "abcd" with the cursor at 2 becomes "acd". Otherwise the last character
					// is dropped.
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					// setText fires this watcher again, so the cap is checked again on the shorter
					// text; the cursor then goes to the end.
					content.setText(str);
					content.setSelection(content.getText().length());
				}
			}
		});

		// Same 10-line cap and trimming rule for the address field.
		address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				int lineCount = address.getLineCount();
				if (lineCount > 10) {
					String str = s.toString();
					int cursorStart = address.getSelectionStart();
					int cursorEnd = address.getSelectionEnd();
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					address.setText(str);
					address.setSelection(address.getText().length());
				}
			}
		});

		// Being set last, this is the listener contain uses: every touch on the overlay is
		// consumed and the overlay stays visible.
		contain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		// Pre-fills the phone only when a logged-in user with a phone exists; the field stays
		// editable.
		if (MyApplication.user != null
				&& !TextUtils.isEmpty(MyApplication.user.phone)) {
			tel.setText(MyApplication.user.phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			popupWindow.dismiss();
			finish();
			break;
		case R.id.back:
			enable(false);
			break;
		case R.id.ssp_bottom:
			// wyts is checked first, so it wins if both radio buttons report checked.
			if (wyts.isChecked()) {
				type = 2;
			} else if (wyjy.isChecked()) {
				type = 1;
			}
			contentString = content.getText().toString();
			phone = tel.getText().toString();
			// Only the address is trimmed: a spaces-only address fails the empty check, while
			// spaces-only content passes.
			addressString = address.getText().toString().trim();
			// Phone is optional: an empty field passes and the worker uses the account phone; a
			// non-empty one must pass Utils.isMobileNO. Validation stops at the first failing
			// check.
			if (!TextUtils.isEmpty(phone) && !Utils.isMobileNO(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(addressString)) {
				Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.checkAddress(addressString)) {
				Toast.makeText(this, "地址中存在非法字符，请重新输入",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(SuggestionActivity.this, "请输入内容",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, R.string.net_not_connect,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Without a user, yid, village or account phone, LoginService is started and this
			// submit is dropped; the user must tap submit again.
			if (MyApplication.user == null
					|| TextUtils.isEmpty(MyApplication.user.yid)
					|| MyApplication.villageColumns == null
					|| TextUtils.isEmpty(MyApplication.user.phone)) {
				startService(new Intent(this, LoginService.class));
				Toast.makeText(this, R.string.net_not_good, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Shown before the thread starts; both result paths dismiss it on the UI thread.
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (TextUtils.isEmpty(phone)) {
						phone = MyApplication.user.phone;
					}
					// Runs off the UI thread with the type chosen above; its boolean result picks
					// the path below, and views are touched only inside runOnUiThread.
					boolean flag = SQIpUtil.TSJY(YID, phone, addressString,
							contentString, MyApplication.villageColumns.Id,
							type);
					if (flag) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Success shows the overlay with this text and finishes after 2000
								// ms; the overlay blocks touches and the back key meanwhile.
								popText.setText("信息已提交，感谢您的支持！");
								enable1(false);
								dialog.dismiss();
								popText.postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 2000);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On failure the form is kept, so the user can submit again.
								Toast.makeText(SuggestionActivity.this,
										"很抱歉，您的信息提交失败", Toast.LENGTH_SHORT)
										.show();
								dialog.dismiss();
							}
						});
					}
				}
			}).start();
			break;
		// Cancel in the popup only closes it and leaves the form unchanged.
		case R.id.cancel:
			enable(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: swallowed while the overlay shows; otherwise it opens the popup if the popup
		// is hidden. When the popup is showing, the event goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contain.isShown()) {
				return true;
			}
			if (!popupWindow.isShowing()) {
				enable(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * false shows the contain overlay and true hides it; does nothing if contain is null.
	 */
	private void enable1(boolean falg) {
		if (contain != null) {
			if (falg) {// 关闭
				contain.setVisibility(View.GONE);
			} else {
				contain.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 放弃编辑确认弹窗的显示与关闭
	 * 
	 * @param flag true 关闭弹窗，false 显示弹窗
	 */
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			// Centered on the parent view; being full-screen and focusable, the popup covers the
			// whole form.
			popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER,
					0, 0);
		}
	}
}

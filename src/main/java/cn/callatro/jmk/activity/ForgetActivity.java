/*
 * Resets a login password for a phone number that is first confirmed with a code generated by
 * Utils.createRandom(true, 6) and sent by SMS on a background thread. The get-code button starts a
 * 120-second countdown that keeps it disabled. The confirm button validates inputs in a fixed
 * order and checks the entered code and phone against the last ones sent. It then runs
 * IpUtil.reset on a worker thread and posts the outcome back to the UI thread. An SMS receiver
 * registered with the layout fills the code field from matching incoming messages, and onDestroy
 * releases both the timer and the receiver.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.Utils;

/** 忘记密码 activity */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	private Button commit;
	/**
	 * Made non-cancelable so the user cannot dismiss it while the reset request runs; only the
	 * three result callbacks dismiss it.
	 */
	private ProgressDialog progress;
	private EditText phone, yzm, new_pwd, repeat_pwd;
	private Button resend;
	private SMSBroadcastReceiver smsBroadcastReceiver;

	private MyCount mc;
	/**
	 * Hold the phone and code of the most recent send; confirm compares against both, so before
	 * any send yzm_now is null and every entered code is rejected, and a new send replaces both.
	 */
	private String yzmphone, yzm_now;
	/**
	 * Filled by onTick with the remaining whole seconds.
	 */
	private String resend_s = "重新发送( %d )";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWeight() {
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.activity_forget);
		((TextView) findViewById(R.id.title_name)).setText("忘记密码");
		((TextView) findViewById(R.id.ok)).setText("确定");
		progress = new ProgressDialog(this);
		progress.setMessage("重置中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);

		commit = (Button) findViewById(R.id.ok);
		commit.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.tel);
		yzm = (EditText) findViewById(R.id.yzm);
		new_pwd = (EditText) findViewById(R.id.pass);
		repeat_pwd = (EditText) findViewById(R.id.repeat_pass);
		resend = (Button) findViewById(R.id.hqyzm);
		resend.setOnClickListener(this);

		// Registered here and unregistered in onDestroy; its onReceive writes into yzm, so it
		// relies on the views found above.
		smsBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				SMSBroadcastReceiver.ACTION);
		registerReceiver(smsBroadcastReceiver, intentFilter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.hqyzm:
			// Captured at send time so confirm can tell if the number was edited after the code
			// went out.
			yzmphone = phone.getText().toString();
			if (TextUtils.isEmpty(yzmphone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(yzmphone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检测网络
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored in the field before the sender thread starts, because that thread reads
			// yzm_now rather than a local copy.
			yzm_now = Utils.createRandom(true, 6);

			// 设置验证码发送按钮不可点击
			resend.setEnabled(false);
			resend.setBackgroundResource(R.drawable.shape_solid_gray_20);
			// 120000 ms total with a tick every 1000 ms; onTick truncates, so 119500 ms left shows
			// 119.
			mc = new MyCount(120000, 1000);
			mc.start();

			// 发送验证码
			new Thread(new Runnable() {
				@Override
				public void run() {
					String smg = "您正重置登录密码，验证码" + yzm_now
							+ "，如非本人操作，忽略此短信【"
							+ ForgetActivity.this.getResources().getString(
									R.string.app_name) + "】";
					if (!IpUtil.sendDX(yzmphone, smg)) {
						Utils.logger("短信", "失败");
					}
				}
			}).start();
			break;
		case R.id.ok:
			// Declared final so the worker Runnable can capture them.
			final String phoneString = phone.getText().toString();
			final String pwd = new_pwd.getText().toString();
			String yzmString = yzm.getText().toString();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(phoneString)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(yzmString)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The code is checked before the phone, so a wrong code reports the code message even
			// when the phone was also changed.
			if (!yzmString.equals(yzm_now)) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!phoneString.equals(yzmphone)) {
				Toast.makeText(this, "手机号和验证码不匹配", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both fields must be non-empty and equal before the format checks; checkPWD then runs
			// on pwd alone because the two are already known to be identical.
			if (TextUtils.isEmpty(pwd)
					|| TextUtils.isEmpty(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isPwd(pwd)
					|| !Utils.isPwd(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "请确认密码是否符合要求", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.checkPWD(pwd)) {
				Toast.makeText(this, "密码中有非法字符，请重新输入", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is disabled before the worker starts so a second tap cannot submit twice;
			// every result branch re-enables it.
			commit.setEnabled(false);
			progress.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The switch treats 1 as success and 2 as an unregistered user; any other
					// value takes the failure branch.
					int result = IpUtil.reset(phoneString, pwd);
					switch (result) {
					case 1:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(ForgetActivity.this, "重置密码成功",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
								// Returns the phone to the caller as the "phone" extra with
								// RESULT_OK.
								Intent intent = new Intent();
								intent.putExtra("phone", phoneString);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						break;
					case 2:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(ForgetActivity.this, "该用户未注册",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
							}
						});
						break;
					default:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(ForgetActivity.this, "重置密码失败",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
							}
						});
						break;
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * Drives the resend button: ticks relabel it, and onFinish restores its enabled state, orange
	 * background and resend text.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resend.setEnabled(true);
			resend.setBackgroundResource(R.drawable.bg_orange_20);
			resend.setText(R.string.resend);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resend.setText(String.format(resend_s,
					(int) (millisUntilFinished / 1000)));
		}
	}

	/**
	 * 获取验证码短信广播
	 */
	class SMSBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Standard broadcast action delivered for each incoming SMS.
		 */
		public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
		/**
		 * Compared by exact string equality with the first message part's sender address.
		 */
		public static final String Phone = "10690000001";
		public static final String Phone_dx = "1069000002";
		public static final String Phone_yd = "1069000002";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION)) {
				StringBuffer SMSAddress = new StringBuffer();
				StringBuffer SMSContent = new StringBuffer();
				SmsMessage[] messages = null;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdusObjects = (Object[]) bundle.get("pdus");
					messages = new SmsMessage[pdusObjects.length];
					for (int i = 0; i < pdusObjects.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdusObjects[i]);
					}
					for (SmsMessage message : messages) {
						// Only the first part's sender is kept, while the bodies of all parts are
						// joined in pdus order to rebuild a multipart text.
						if (SMSAddress.length() == 0)
							SMSAddress.append(message.getDisplayOriginatingAddress());
						SMSContent.append(message.getDisplayMessageBody());
					}
					// The body needs at least 24 characters, six for the code and 18 after it;
					// shorter texts return before the substring, which would otherwise start at a
					// negative index.
					if (SMSContent.length() < 6 + 18)
						return;
					// 如果短信发送者是需要验证的短信
					if (SMSAddress.toString().equals(Phone)) {
						// 获取6位验证码（位于末尾18个字符之前）
						String yz = SMSContent.toString();
						// Takes the six characters that end 18 before the end; for example, a
						// 40-character body gives substring(16, 22).
						yz = SMSContent.substring(yz.length() - 6 - 18,
								yz.length() - 18);
						// 检测验证码长度
						if (yz.length() == 6) {
							try {
								// 检测验证码是否全部为数字
								Integer.parseInt(yz);
								// 填入验证码输入框
								yzm.setText(yz);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (SMSAddress.toString().equals(Phone_dx)) {
						String yz = SMSContent.toString();
						yz = SMSContent.substring(yz.length() - 6 - 18,
								yz.length() - 18);
						if (yz.length() == 6) {
							try {
								Integer.parseInt(yz);
								yzm.setText(yz);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (SMSAddress.toString().equals(Phone_yd)) {
						String yz = SMSContent.toString();
						yz = SMSContent.substring(yz.length() - 6 - 18,
								yz.length() - 18);
						if (yz.length() == 6) {
							try {
								Integer.parseInt(yz);
								yzm.setText(yz);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					System.out.println("发送号码：" + SMSAddress);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls touching the button after the
		// activity is destroyed.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		if (smsBroadcastReceiver != null) {
			// Pairs with registerReceiver in initWeight; the field is nulled so it is unregistered
			// only once.
			unregisterReceiver(smsBroadcastReceiver);
			smsBroadcastReceiver = null;
		}
		super.onDestroy();
	}
}

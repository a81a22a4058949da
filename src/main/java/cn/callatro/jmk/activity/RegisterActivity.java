/*
 * Collects a nickname, phone number, SMS code and password, checks them locally and submits them
 * through IpUtil.register on a worker thread. On success it returns the phone number to the caller
 * with RESULT_OK. The code is generated in the app and stored in yzm_now, along with the number it
 * was sent to in yzmphone, then delivered in an SMS through IpUtil.sendDX. Submission passes only
 * when the typed code and the current phone number both match those stored values. A 120-second
 * MyCount timer keeps the request button disabled. SMSBroadcastReceiver is registered in onCreate
 * and unregistered in onDestroy, and it copies a code from messages sent by known numbers into the
 * code field.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.Utils;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private EditText username, phone, repeat_pwd, new_pwd, yzm;
	private ProgressDialog progress;
	private Button commit;
	/**
	 * Label shown on the request button during the countdown; %d receives the whole seconds left.
	 */
	private String resend_s = "重新发送( %d )", yzmphone;
	private Button resend;
	private CheckBox aggress;
	private MyCount mc;
	/**
	 * Code most recently sent by SMS. It stays null until the request button is first pressed, and
	 * each new request replaces it.
	 */
	private String yzm_now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(SMSBroadcastReceiver.ACTION);
		// Priority 1000 places this receiver ahead of lower-priority receivers for the ordered SMS
		// broadcast.
		intentFilter.setPriority(1000);
		registerReceiver(smsBroadcastReceiver, intentFilter);

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.title_name)).setText("注册信息");
		username = (EditText) findViewById(R.id.username);
		aggress = (CheckBox) findViewById(R.id.aggress);
		phone = (EditText) findViewById(R.id.tel);
		yzm = (EditText) findViewById(R.id.yzm);
		new_pwd = (EditText) findViewById(R.id.pass);
		repeat_pwd = (EditText) findViewById(R.id.repeat_pass);
		commit = (Button) findViewById(R.id.ok);
		commit.setOnClickListener(this);
		commit.setText("注册");

		resend = (Button) findViewById(R.id.hqyzm);
		resend.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.xieyi).setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The dialog cannot be cancelled, so the waiting state lasts until a register result
		// dismisses it.
		progress = new ProgressDialog(this);
		progress.setMessage("注册中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			final String userString = username.getText().toString().trim();
			final String phoneString = phone.getText().toString();
			final String pwd = new_pwd.getText().toString();
			String yzmString = yzm.getText().toString();
			if (TextUtils.isEmpty(userString)) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.checkNAME(userString)) {
				Toast.makeText(this, "昵称中有非法字符，请重新输入",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (userString.length() > 12) {
				Toast.makeText(this, "昵称不能超过12个字", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.isMobileNO(phoneString)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(yzmString)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (!yzmString.equals(yzm_now)) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (!phoneString.equals(yzmphone)) {
				Toast.makeText(this, "手机号和验证码不匹配", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			} else if (!pwd.equals(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "请确认两次密码是否一致", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!Utils.isPwd(pwd)
					|| !Utils.isPwd(repeat_pwd.getText().toString())) {
				Toast.makeText(this, "请确认密码是否符合要求", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.checkPWD(pwd)) {
				Toast.makeText(this, "密码中有非法字符，请重新输入",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!aggress.isChecked()) {
				Toast.makeText(this, "请先阅读并同意使用协议", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabling the button blocks a second submission while the request runs. Every result
			// branch below dismisses the dialog and enables the button again.
			commit.setEnabled(false);
			progress.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Result codes: 0 means success, 2 means the phone number is already
					// registered, 4 means the nickname is taken, and anything else is a generic
					// failure. The default label comes before case 2, but Java matches labels by
					// value, so its position changes nothing.
					switch (IpUtil.register(phoneString, pwd, userString)) {
					case 0:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(RegisterActivity.this, "注册成功",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
								Intent intent = new Intent();
								intent.putExtra("phone", phoneString);
								// The registered phone number goes back to the caller in the phone
								// extra.
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						break;
					default:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(RegisterActivity.this, "注册失败",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
							}
						});
						break;
					case 2:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(RegisterActivity.this,
										"该手机号已被注册", Toast.LENGTH_SHORT)
										.show();
								commit.setEnabled(true);
							}
						});
						break;
					case 4:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(RegisterActivity.this, "该昵称已被使用",
										Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
							}
						});
						break;
					}
				}
			}).start();

			break;
		case R.id.back:// 返回
			finish();
			break;
		case R.id.hqyzm:// 获取验证码
			yzmphone = phone.getText().toString();
			if (TextUtils.isEmpty(yzmphone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.isMobileNO(yzmphone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			yzm_now = Utils.createRandom(true, 6);
			resend.setEnabled(false);
			resend.setBackgroundResource(R.drawable.shape_solid_gray_20);
			// 120000 ms in total with a 1000 ms interval gives about two minutes of one-second
			// ticks before onFinish enables the button again.
			mc = new MyCount(120000, 1000);
			mc.start();
			new Thread(new Runnable() {

				@Override
				public void run() {

					String msg = "欢迎使用"
							+ getResources().getString(R.string.app_name)
							+ "APP，短信验证码" + yzm_now + "，请尽快完成注册【"
							+ getResources().getString(R.string.app_name) + "】";
					// The outcome is only logged. The UI is not told whether the SMS went out, and
					// the countdown runs either way.
					if (IpUtil.sendDX(yzmphone, msg)) {
						Utils.logger("短信", "成功");
					} else {
						Utils.logger("短信", "失败");
					}
				}
			}).start();
			break;
		case R.id.xieyi:// 协议
			startActivity(new Intent(this, AgreementActivity.class));
			break;

		default:
			break;
		}
	}

	class MyCount extends CountDownTimer {
		// 创建构造器
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 实现倒数动作需要调用的方法
		public void onFinish() {
			resend.setEnabled(true);
			resend.setBackgroundResource(R.drawable.bg_orange_20);
			resend.setText(R.string.resend);
		}

		// 获得剩余时间并设置
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 119600 ms left shows as 119.
			resend.setText(String.format(resend_s,
					(int) (millisUntilFinished / 1000)));
		}
	}

	@Override
	protected void onDestroy() {
		if (mc != null)
			mc.cancel();
		if (smsBroadcastReceiver != null)
			unregisterReceiver(smsBroadcastReceiver);
		smsBroadcastReceiver = null;
		super.onDestroy();
	}

	/**
	 * Reads the code from an incoming SMS and writes it into yzm. A receiver registered with
	 * registerReceiver gets onReceive on the main thread, so setting the text here needs no
	 * hand-off.
	 */
	class SMSBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
		public static final String Phone = "10628955588";
		public static final String Phone_dx = "1062895588";
		public static final String Phone_yd = "1062895588";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION)) {
				Object[] obj = null;
				StringBuffer SMSAddress = new StringBuffer();
				StringBuffer SMSContent = new StringBuffer();
				// 获得Bundle对象
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;
				obj = (Object[]) bundle.get("pdus");// 获得短信对象数组
				SmsMessage[] mges = new SmsMessage[obj.length];
				for (int i = 0; i < obj.length; i++) {
					mges[i] = SmsMessage.createFromPdu((byte[]) obj[i]);
				}
				// A long message arrives in several parts. The sender is taken from the first
				// part, and the bodies are joined in order.
				for (SmsMessage msg : mges) {
					if (SMSAddress.length() == 0)
						SMSAddress.append(msg.getDisplayOriginatingAddress());
					SMSContent.append(msg.getDisplayMessageBody());
				}
				// The code is taken as the six characters that end 13 before the end of the text,
				// so a body shorter than 19 characters cannot hold one.
				if (SMSContent.length() < 6 + 13)
					return;
				if (SMSAddress.toString().equals(Phone)) {
					String yz = SMSContent.toString();
					// For a 40-character body this takes substring(21, 27).
					yz = SMSContent.substring(yz.length() - 6 - 13,
							yz.length() - 13);
					if (yz.length() == 6) {
						try {
							// Parsing serves only as a digits check. A non-numeric slice throws,
							// and the field is left unchanged.
							Integer.parseInt(yz);
							yzm.setText(yz);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else if (SMSAddress.toString().equals(Phone_dx)) {
					String yz = SMSContent.toString();
					yz = SMSContent.substring(yz.length() - 6 - 13,
							yz.length() - 13);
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
					yz = SMSContent.substring(yz.length() - 6 - 13,
							yz.length() - 13);
					if (yz.length() == 6) {
						try {
							Integer.parseInt(yz);
							yzm.setText(yz);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

	}

	/**
	 * Created in onCreate and set to null in onDestroy after it is unregistered.
	 */
	private SMSBroadcastReceiver smsBroadcastReceiver;

}

/*
 * Runs the login screen. It checks the phone and password the user typed, saves the phone number,
 * and hands both to LoginService. It then waits for a "cn.callatro.jmk.login" broadcast whose
 * LOGIN_FLAG extra chooses the outcome. The register and forget screens are opened for a result
 * and send back a phone number to prefill. The receiver is registered in initWeight and
 * unregistered in onDestroy, and pressing back twice within two seconds ends the process.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone, pwd;
	private Button login;
	private LoginBroad loginbroad;
	private IntentFilter filter;
	/**
	 * Extra key that the register and forget screens use to return a phone number.
	 */
	public static final String PHONE = "phone";
	/**
	 * Request codes that onActivityResult uses to tell the two returning screens apart.
	 */
	public static final int REGISTER = 1, FORGET = 2;
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the exit toast.
	 */
	private long exitTime;
	private ProgressDialog progress;

	@Override
	protected void init() {
	}

	@Override
	protected void initWeight() {
		// Clears the application-wide user whenever this screen builds its views.
		MyApplication.user = null;
		setContentView(R.layout.activity_login);
		phone = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);

		loginbroad = new LoginBroad();
		filter = new IntentFilter("cn.callatro.jmk.login");
		// From API level 33 the platform takes an export flag for runtime receivers.
		// RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginbroad, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginbroad, filter);
		}

		// Cannot be cancelled by the user; only a branch of LoginBroad dismisses it.
		progress = new ProgressDialog(this);
		progress.setMessage("登录中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);

		// Reads the number saved under "Phone" by the last login attempt. The empty default means
		// nothing is prefilled on first use.
		String phonestr = SharedPreferencesUtils.getSharedPreferences(this).getString("Phone", "");
		if (!TextUtils.isEmpty(phonestr)) {
			phone.setText(phonestr);
			pwd.requestFocus();
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget).setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled the same way; a result other than RESULT_OK leaves the
		// fields as they are.
		switch (requestCode) {
		case REGISTER:
			if (resultCode == RESULT_OK) {
				phone.setText(data.getStringExtra(PHONE));
				pwd.requestFocus();
			}
			break;
		case FORGET:
			if (resultCode == RESULT_OK) {
				phone.setText(data.getStringExtra(PHONE));
				pwd.requestFocus();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The phone is trimmed but the password is not, so spaces count as password
			// characters.
			String phonestr = phone.getText().toString().trim(), pwdstr = pwd.getText().toString();
			// The checks run in this order and stop at the first failure with a toast. Network is
			// checked last, so the service is never started offline.
			if (!Utils.isMobileNO(phonestr)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(pwdstr)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isPwd(pwdstr)) {
				Toast.makeText(this, "请确认密码是否符合要求", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.checkPWD(pwdstr)) {
				Toast.makeText(this, "密码中有非法字符，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			progress.show();
			// The phone is saved before the login result is known, so even a failed attempt
			// prefills it next time.
			SharedPreferences.Editor editor = SharedPreferencesUtils.getEditor(this);
			editor.putString("Phone", phonestr);
			editor.commit();
			// Returns at once; the outcome arrives later through LoginBroad.
			startService(new Intent(this, LoginService.class).putExtra("Phone", phonestr).putExtra("PassWord", pwdstr));
			break;
		case R.id.register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER);
			break;
		case R.id.forget:
			startActivityForResult(new Intent(this, ForgetActivity.class), FORGET);
			break;
		}
	}

	/**
	 * Reads LOGIN_FLAG, which defaults to -1 when missing and then falls through to the default
	 * branch. Every branch dismisses the progress dialog.
	 */
	class LoginBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("LOGIN_FLAG", -1)) {
			case LoginService.SUCCESS:
				progress.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// On success, finishing after starting MainActivity means back does not return
				// here.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;
			case LoginService.WZC:
				progress.dismiss();
				Toast.makeText(LoginActivity.this, "该用户还未注册", Toast.LENGTH_SHORT).show();
				login.setEnabled(true);
				break;
			case LoginService.MMCW:
				progress.dismiss();
				Toast.makeText(LoginActivity.this, "请核对用户名密码", Toast.LENGTH_SHORT).show();
				login.setEnabled(true);
				break;
			case LoginService.WW:
				progress.dismiss();
				Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
				login.setEnabled(true);
				break;
			case LoginService.CS:
				progress.dismiss();
				Toast.makeText(LoginActivity.this, "您的网络状态不佳，请稍后重试", Toast.LENGTH_SHORT).show();
				login.setEnabled(true);
				break;
			// Unknown flags only dismiss the dialog and re-enable the button, with no message.
			default:
				progress.dismiss();
				login.setEnabled(true);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A
			// press at 11500 ms gives 1500, which is not over 2000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// After finishing, the whole process is killed rather than only closing this
				// screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			// Consuming the key stops the default back handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before initWeight created the receiver.
		if (loginbroad != null) {
			unregisterReceiver(loginbroad);
		}
	}

}

/*
 * Start screen that chooses the first destination. A version newer than the stored now_version
 * opens the guide screen. Saved phone and password with MyApplication.user already set open the
 * main screen after two seconds. Without user, it registers LoginBroad for "cn.callatro.jmk.login"
 * and starts LoginService, then routes on the LOGIN_FLAG it gets back. Without saved credentials
 * it opens the login screen after two seconds.
 */
package cn.callatro.jmk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class LoadingActivity extends BaseActivity {

	// 跳转前延迟2秒
	private long TimeZone = 2000;
	// 加载文本
	TextView tv;
	private Intent intent1;
	/**
	 * Non-null only on the auto-login path, which is why onDestroy checks it before unregistering.
	 */
	private LoginBroad loginbroad;
	private IntentFilter filter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消登录广播
		if (loginbroad != null) {
			unregisterReceiver(loginbroad);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = SharedPreferencesUtils
				.getSharedPreferences(this);
		// Loaded into the shared static before any branch, with an empty string when nothing is
		// saved.
		MyApplication.TOKEN_USER = sp.getString("token_USER", "");
		// 检测当前版本，如需加载界面，展示引导页
		if (Utils.getNowVersion(this) > sp.getInt("now_version", 0)) {// 展示引导页
			Intent intent = new Intent(LoadingActivity.this,
					YinDaoActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 读取缓存中的用户最近一次登陆的用户名和密码
			final String phone = sp.getString("Phone", "");
			final String pwd = sp.getString("PassWord", "");
			// 如果缓存中的用户名和密码都不为空，进行自动登录
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
				// 如果用户已存在
				if (MyApplication.user != null) {
					// The Handler is created on the main thread, so the runnable runs on the UI
					// thread after the delay.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Intent directory2 = new Intent(LoadingActivity.this,
									MainActivity.class);
							startActivity(directory2);
							finish();
						}
					}, TimeZone);
				} else {
					// 注册登陆广播
					loginbroad = new LoginBroad();
					filter = new IntentFilter("cn.callatro.jmk.login");
					// RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to
					// broadcasts from this app; older releases use the two-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						registerReceiver(loginbroad, filter,
								Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(loginbroad, filter);
					}
					intent1 = new Intent(LoadingActivity.this,
							LoginService.class).putExtra("Phone", phone)
							.putExtra("PassWord", pwd);
					// The login result comes back as a broadcast to LoginBroad, not as a return
					// value.
					startService(intent1);
				}
			} else {
				// 两秒后自动跳到登陆界面
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent directory2 = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivity(directory2);
						finish();
					}
				}, TimeZone);
			}
		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_loading);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {

	}

	class LoginBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取登陆的返回状态码
			int i = intent.getIntExtra("LOGIN_FLAG", -1);
			switch (i) {
			// 0登陆成功
			case LoginService.SUCCESS:
				Intent direction2 = new Intent(LoadingActivity.this,
						MainActivity.class);
				startActivity(direction2);
				finish();
				break;
			// 2请进行注册操作
			case LoginService.WZC:
				Toast.makeText(context, "该用户还未注册", Toast.LENGTH_SHORT).show();
				Intent direction3 = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(direction3);
				finish();
				break;
			// 3密码错误
			case LoginService.MMCW:
				Toast.makeText(LoadingActivity.this, "请核对用户名密码", Toast.LENGTH_SHORT).show();
				Intent direction4 = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(direction4);
				finish();
				break;
			// 网络错误，切至本地登录
			case LoginService.WW:
				Toast.makeText(context, "请检查您的网络", Toast.LENGTH_SHORT).show();
				// 两秒后跳到主界面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent direction = new Intent(LoadingActivity.this,
								MainActivity.class);
						startActivity(direction);
						finish();
					}
				}, TimeZone);
				break;
			// Goes to the login screen with no message shown.
			case LoginService.WZH:
				Intent direction7 = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(direction7);
				finish();
				break;
			// 切至本地登录
			case LoginService.CS:
				Toast.makeText(LoadingActivity.this, "您的网络状态不佳，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				Intent direction8 = new Intent(LoadingActivity.this,
						MainActivity.class);
				startActivity(direction8);
				finish();
				break;
			}
		}
	}
}

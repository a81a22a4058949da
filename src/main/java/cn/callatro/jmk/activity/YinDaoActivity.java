/*
 * Shows a four-page swipeable guide while settling the login state in the static userState.
 * onCreate builds the pages, wires the ViewPager and then calls checkUser, which reads the saved
 * phone and password. With either missing, it sets the state at once. Otherwise, if MyApplication
 * holds no user, it registers a receiver and starts LoginService with the credentials, and the
 * broadcast it receives sets the state. onDestroy unregisters that receiver only when checkUser
 * created it.
 */
package cn.callatro.jmk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.fragments.Fragment_Yindao1;
import cn.callatro.jmk.fragments.Fragment_Yindao2;
import cn.callatro.jmk.fragments.Fragment_Yindao3;
import cn.callatro.jmk.fragments.Fragment_Yindao4;
import cn.callatro.jmk.fragments.MyFragment;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

/**
 * 引导界面
 * 
 */
public class YinDaoActivity extends FragmentActivity {
	private ViewPager mPager;// 页卡内容
	private MyAdapter mAdapter;
	private Fragment[] array_fragment;
	private long TimeZone = 2000;
	private Intent intent1;
	private IntentFilter filter;
	private LoginBroad loginbroad;
	/**
	 * Static and public, so the value outlives this activity; it keeps its earlier value when
	 * credentials exist and a user is already loaded.
	 */
	public static int userState;
	private int nowPage;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yindao);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		Fragment_Yindao1 fragment1 = new Fragment_Yindao1();
		Fragment_Yindao2 fragment2 = new Fragment_Yindao2();
		Fragment_Yindao3 fragment3 = new Fragment_Yindao3();
		Fragment_Yindao4 fragment4 = new Fragment_Yindao4();
		// The fragments are created once here and handed out by the adapter by index, so page
		// order is this array's order.
		array_fragment = new Fragment[] { fragment1, fragment2, fragment3, fragment4 };
		mPager = (ViewPager) findViewById(R.id.viewpager);// 页卡内容
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ImagePageChangeListener());
		checkUser();
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return array_fragment.length;
		}

		@Override
		public Fragment getItem(int position) {
			return array_fragment[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("position Destory" + position);
			super.destroyItem(container, position, object);
		}

	}

	// 页卡切换监听
	private class ImagePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Each page must be a MyFragment or the cast throws; start() runs whenever a page becomes
		 * selected.
		 */
		@Override
		public void onPageSelected(int index) {
			((MyFragment) array_fragment[index]).start();
		}
	}

	// 检查用户
	public void checkUser() {
		SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(YinDaoActivity.this);
		String phone = sharedPreferences.getString("Phone", "");
		String pwd = sharedPreferences.getString("PassWord", "");

		// An empty string is the default for a missing key, so credentials that were never saved
		// or were cleared take this branch.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
			userState = LoginService.WZH;
		} else if (MyApplication.user == null) {
			loginbroad = new LoginBroad();
			filter = new IntentFilter("cn.callatro.jmk.login");
			// Context.RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU); older platforms
			// use the two-argument registration.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(loginbroad, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(loginbroad, filter);
			}
			intent1 = new Intent(YinDaoActivity.this, LoginService.class).putExtra("Phone", phone).putExtra("PassWord", pwd);
			startService(intent1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loginbroad is set only on the branch that starts LoginService, so the check avoids
		// unregistering a receiver that was never registered.
		if (loginbroad != null)
			unregisterReceiver(loginbroad);
	}

	class LoginBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without LOGIN_FLAG leaves userState at -1.
			int loginFlag = intent.getIntExtra("LOGIN_FLAG", -1);
			userState = loginFlag;
		}
	}

}

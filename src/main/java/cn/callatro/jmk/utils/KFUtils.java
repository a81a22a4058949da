/*
 * Opens the customer service screen for the house in MyApplication.house, passing its Id as the
 * extra "Id"; without a bound house it only shows a centred toast and returns.
 */
package cn.callatro.jmk.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import cn.callatro.jmk.activity.anju.CustomerServiceActivity;

/**
 * 联系客服：打开当前房屋的物业客服
 */
public class KFUtils {
	public static void startKF(Fragment fragment) {
		if (MyApplication.house == null) {
			Toast toast = Toast.makeText(fragment.getActivity(), "抱歉，该功能只对绑定房屋用户开放！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		fragment.startActivity(new Intent(fragment.getActivity(), CustomerServiceActivity.class)
				.putExtra("Id", MyApplication.house.Id));
	}
}

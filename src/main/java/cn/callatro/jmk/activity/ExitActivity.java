/*
 * Confirmation dialog for logging out: ok blanks the saved password and finishes with RESULT_OK,
 * while cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package cn.callatro.jmk.activity;

import android.view.View;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

/**
 * 退出登录确认框。确定时清除保存的密码（下次启动不再自动登录）并返回 RESULT_OK，由 MainActivity 注销。
 */
public class ExitActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void init() {
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_exit);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// commit() writes synchronously, so the blank password is stored before the caller
			// reacts to the result.
			SharedPreferencesUtils.getEditor(this).putString("PassWord", "").commit();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}

/*
 * Collects a resident verification request. The form starts with the user's phone and the current
 * village name from MyApplication. The submit view checks the required fields, and
 * WYIpUtil.RENZHENG sends them with the village id on a worker thread. Success shows an accepted
 * message and closes the screen; failure keeps the form open for another try.
 */
package cn.callatro.jmk.activity.anju;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.WYIpUtil;

public class RenZhengActivity extends BaseActivity implements View.OnClickListener {

	EditText name, tel, village, loudong, danyuan, louceng, fanghao, beizhu;

	@Override
	protected void init() {
		// The layout is set in init here, so the views looked up in initWeight come from it.
		setContentView(R.layout.activity_renzheng);

	}

	@Override
	protected void initWeight() {

		name = (EditText) findViewById(R.id.name);
		tel = (EditText) findViewById(R.id.tel);
		village = (EditText) findViewById(R.id.village);
		loudong = (EditText) findViewById(R.id.loudong);
		danyuan = (EditText) findViewById(R.id.unit);
		louceng = (EditText) findViewById(R.id.louceng);
		fanghao = (EditText) findViewById(R.id.fanghao);
		beizhu = (EditText) findViewById(R.id.beizhu);

		// Phone and village are prefilled but still read back from the fields, so any edits are
		// what gets sent.
		tel.setText(MyApplication.user.phone);
		village.setText(MyApplication.villageColumns.VName);

		((TextView) findViewById(R.id.title_name)).setText("认证");
		findViewById(R.id.back).setOnClickListener(this);

	}

	@Override
	protected void setListener() {
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ssp_bottom:
			final String nameString = name.getText().toString().trim();
			// Name, building, unit, floor and room are required, checked in that order, with a
			// prompt for the first empty one; phone, village and remark may be empty.
			if(TextUtils.isEmpty(nameString)){
				showToast("请输入姓名");
				return;
			}
			final String phoneString = tel.getText().toString().trim();
			final String villageString = village.getText().toString().trim();
			final String loudongString = loudong.getText().toString().trim();
			if(TextUtils.isEmpty(loudongString)){
				showToast("请输入楼栋");
				return;
			}
			final String unitString = danyuan.getText().toString().trim();
			if(TextUtils.isEmpty(unitString)){
				showToast("请输入单元");
				return;
			}
			final String loucengString = louceng.getText().toString().trim();
			if(TextUtils.isEmpty(loucengString)){
				showToast("请输入楼层");
				return;
			}
			final String fanghaoString = fanghao.getText().toString().trim();
			if(TextUtils.isEmpty(fanghaoString)){
				showToast("请输入房号");
				return;
			}
			final String beizhuString = beizhu.getText().toString().trim();
			
			// A new dialog is created on each submit and dismissed on either result.
			final ProgressDialog p = new ProgressDialog(this);
			p.setMessage("正在提交申请...");
			p.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The village id is read from MyApplication when the thread runs, not from the
					// village text field.
					if(WYIpUtil.RENZHENG(MyApplication.villageColumns.Vid, nameString, phoneString, villageString, loudongString, unitString, loucengString, fanghaoString, beizhuString)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("您的申请正在受理，请耐心等待！");
								p.dismiss();
								finish();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								p.dismiss();
								showToast("很抱歉，申请失败！");
							}
						});
					}
				}
			}).start();

			break;
		}
	}

}

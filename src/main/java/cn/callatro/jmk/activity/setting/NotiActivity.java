/*
 * Settings screen for new-message alerts, with one toggle for sound and one for vibration that
 * mirror the chat SDK options. init reads the EMChatOptions once, and initWeight sets both toggles
 * from those options. Each toggle change writes the option back to EMChatManager and to the
 * HXSDKHelper model, then gives feedback: a short vibration or a toast.
 */
package cn.callatro.jmk.activity.setting;

import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

public class NotiActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener{
	private ToggleButton verbe;
	private ToggleButton sound;
	/**
	 * Shared by initWeight and onCheckedChanged. init has to run before initWeight, or the
	 * setChecked calls below read a null field.
	 */
	private EMChatOptions chatOptions;
	/**
	 * In onClick the View parameter named v hides this field; only onCheckedChanged reaches the
	 * vibrator.
	 */
	private Vibrator v;
	@Override
	protected void init() {
		 chatOptions = EMChatManager.getInstance().getChatOptions();
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_noti);
		((TextView)findViewById(R.id.title_name)).setText("提醒设置");
		verbe=(ToggleButton)findViewById(R.id.verbe);
		sound=(ToggleButton)findViewById(R.id.sound);
		v=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		// The toggles get their initial state before setListener attaches the change listener, so
		// if setListener runs later this state triggers no toast or vibration.
		sound.setChecked(chatOptions.getNoticedBySound());
		verbe.setChecked(chatOptions.getNoticedByVibrate());
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		verbe.setOnCheckedChangeListener(this);
		sound.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.verbe:
			chatOptions.setNoticedByVibrate(isChecked);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
			// A 100 ms buzz when vibration is switched on lets the user feel the new setting right
			// away.
			if(isChecked){
				v.vibrate(100);
			}
			break;

		case R.id.sound:
			chatOptions.setNoticeBySound(isChecked);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
			if(isChecked){
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}

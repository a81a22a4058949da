// Stand-in for the EaseMob demo's applib: chat settings model, saved through HXPreferenceUtils.
package com.easemob.applib.model;

import com.easemob.applib.utils.HXPreferenceUtils;

public class HXSDKModel {
	public void setSettingMsgSound(boolean paramBoolean) {
		HXPreferenceUtils.getInstance().setSettingMsgSound(paramBoolean);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		HXPreferenceUtils.getInstance().setSettingMsgVibrate(paramBoolean);
	}
}

// Stand-in for the EaseMob demo's applib: the SDK helper, giving the settings model.
package com.easemob.applib.controller;

import com.easemob.applib.model.HXSDKModel;

public class HXSDKHelper {
	private static final HXSDKHelper instance = new HXSDKHelper();
	private final HXSDKModel model = new HXSDKModel();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public HXSDKModel getModel() {
		return model;
	}
}

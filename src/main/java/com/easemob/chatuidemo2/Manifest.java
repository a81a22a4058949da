package com.easemob.chatuidemo2;

/** Stub class created just for reference in source code. Do not use. */
public final class Manifest
{
	/**
	 * Holds the location service permission name as a string constant.
	 */
	public static final class permission
	{
		public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
	}
}

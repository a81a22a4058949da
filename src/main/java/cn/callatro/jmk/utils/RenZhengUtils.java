/*
 * Places a drawable resource on the right side of a TextView at its intrinsic size.
 */
package cn.callatro.jmk.utils;

import android.widget.TextView;

public class RenZhengUtils {
	/**
	 * 设置认证图标
	 * 
	 * @param ispass 图标资源id
	 */
	public static void setRZ(TextView tv, int ispass) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				ispass, 0);
	}

}

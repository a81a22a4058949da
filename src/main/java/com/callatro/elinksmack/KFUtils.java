/*
 * Requests a customer-service agent from a server over HTTP GET and maps the JSON reply onto a
 * KeFu, or tells the server that a user has logged out. Both methods build the URL from the given
 * server base. Network and parse errors are printed and then swallowed rather than thrown.
 */
package com.callatro.elinksmack;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.net.IpUtil;

import org.json.JSONObject;

public class KFUtils {
	
	public static KeFu getKF(String server, String systemFlag,
			String serviceTeamCode, String userId, String nickName,
			String mobile, String faceUrl){
		KeFu keFu = null;
		String kf = KF;
		// Only nickName and faceUrl are percent-encoded; the other values go into the query as
		// given.
		nickName = Uri.encode(nickName);
		faceUrl = Uri.encode(faceUrl);
		String url = server
				+ String.format(kf, systemFlag,
						serviceTeamCode, userId, nickName, mobile, faceUrl);
		try {
			String result = IpUtil.doGet(url, -1);
			// A null response gives null, just as any exception in the catch below does.
			if(result == null){
				return null;
			}
			JSONObject jsonObject = new JSONObject(result);
			keFu = new KeFu();
			keFu.avatar = jsonObject.optString("faceUrl");
			if(!TextUtils.isEmpty(keFu.avatar)){
				// Backslashes in the returned path become forward slashes and the server base is
				// put in front, so "\img\a.png" becomes server + "/img/a.png".
				keFu.avatar = keFu.avatar.replaceAll("\\\\", "/");
				keFu.avatar = server + keFu.avatar;
				Log.e("avatar", "" +keFu.avatar);
			}
			keFu.JID = jsonObject.optString("jid");
			keFu.nickname = jsonObject.optString("nickName");
			
		} catch (Exception e) {
			keFu = null;
			e.printStackTrace();
		}
		
		return keFu;
	}

	public static void exitKF(String server, String systemFlag,
			String serviceTeamCode, String fromUser){
		String url = server
				+ "/kefu/imClient_logoutAPP.action"
				+ "?systemFlag="
				+ systemFlag
				+ "&serviceTeamCode="
				+ serviceTeamCode + "&userId=" + fromUser;
		try {
			IpUtil.doGet(url, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Its six %s placeholders are filled in argument order by getKF.
	 */
	private static final String KF;
	static {
		KF = "/kefu/imClient_dispatchService.action?systemFlag=%s&serviceTeamCode=%s&userId=%s"
				+ "&nickName=%s"
				+ "&mobile=%s"
				+ "&faceUrl=%s";
		
	}
}

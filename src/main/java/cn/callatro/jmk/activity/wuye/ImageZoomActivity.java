package cn.callatro.jmk.activity.wuye;

import cn.callatro.jmk.utils.IpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zoom pager for repair/complaint photos: the entries are {"path":…} objects on the BX server.
 */
public class ImageZoomActivity extends cn.callatro.jmk.activity.function.ImageZoomActivity {

	@Override
	protected String getUrl(String item) {
		try {
			return IpUtil.BX_API + "/WYGL" + new JSONObject(item).optString("path");
		} catch (JSONException e) {
			return null;
		}
	}
}

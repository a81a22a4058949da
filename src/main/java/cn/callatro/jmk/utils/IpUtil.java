/*
 * Formats request URLs from string resources, sends them over HTTP and turns the JSON replies into
 * app values: users, coupon pages, coupon counts, avatar ids and result codes. doGet and doPost
 * choose a Bearer token from MyApplication's shared static token fields using the type constant.
 * When a reply is a 400 that names an invalid, expired or wrongly signed token, they call
 * post(type) to obtain a new token by client credentials, store it through getToken, and retry
 * once. The public API methods format a template, call doGet and read the envelope's "code" field.
 * Every call blocks for as long as its timeouts allow.
 */
package cn.callatro.jmk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.CardPack;
import cn.callatro.jmk.data.CardPacket;
import cn.callatro.jmk.data.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Api 访问路径 Token 获取 类型
 */
public class IpUtil {
	/**
	 * Resolved once, when the class loads, so MyApplication.getInstance_2() must already return an
	 * instance. Every string field below reads its value from this during static initialization.
	 */
	public static Resources res = MyApplication.getInstance_2().getResources();

	/**
	 * Used in milliseconds for both the connect and read timeouts in doGet, doPost and post.
	 */
	public static final int timeout = 20000;

	/**
	 * Keys of the reply envelope that every API method reads: a numeric code, where 0 means
	 * success, an optional message and a data payload.
	 */
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String DATA = "data";

	/* token ================ */
	public static final int NONE = -1;
	/**
	 * These type constants choose which token header doGet and doPost attach and which token
	 * endpoint post calls. NONE and BX attach no Authorization header, and post returns null for
	 * NONE.
	 */
	public static final int USER = 0;
	public static final int SQ = 1;
	public static final int WY = 2;
	public static final int BX = 3;

	/*********************** system config ***************************/
	public static String API_RZ_USER = res.getString(R.string.user_token);
	public static String API_RZ_SQ = res.getString(R.string.sq_token);
	public static String API_RZ_WY = res.getString(R.string.wy_token);

	public static String YH_API = res.getString(R.string.user_api);
	public static String SQ_API = res.getString(R.string.sq_api);
	public static String WY_API = res.getString(R.string.wy_api);

	public static String API_RZ_BX = res.getString(R.string.bx_token);
	public static String BX_API = res.getString(R.string.bx_api);

	public static String SHANGQUAN_URL = res.getString(R.string.shangquan_url);

	public static String NEWSHANGQUAN_URL = res.getString(R.string.newshangquan_url);

	public static String ORDER_API = res.getString(R.string.order_api);

	/**
	 * Relative path templates that take width, height and then either a media id or a gurl value.
	 */
	public static final String UPLOAD = "/Common/SaveImageFile.ashx";
	public static final String DOWN = "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s";
	public static final String DOWN_gurl = "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s";

	/**
	 * These endpoints are built from the token base URLs when the class initializes; post(type)
	 * sends its client-credentials request to them.
	 */
	private static final String TOKEN_USER = API_RZ_USER + "/OAuth/Token";
	private static final String TOKEN_SQ = API_RZ_SQ + "/OAuth/Token";
	private static final String TOKEN_WY = API_RZ_WY + "/OAuth/Token";
	private static final String TOKEN_BX = API_RZ_BX + "/OAuth/Token";

	// 短信验证码
	private static final String DXYZM = YH_API + "/api/SMS/SendSMS?phone=%s&content=%s";
	// 手机登录
	private static final String LOGIN_PHONE = YH_API + "/api/Login/LoginValidate?loginname=%s&password=%s";
	// 注册
	private static final String REGISTER = YH_API + "/api/Login/Register?phone=%s&password=%s&regname=%s&source=2";
	// 修改密码
	private static final String CHANGE_PSD = YH_API + "/api/Login/ChangePassword?yid=%s&oldpassword=%s&newpassword=%s";
	// 重设密码 忘记密码
	private static final String RESET = YH_API + "/api/Login/ResetPassword?phone=%s&newpassword=%s";
	// 修改昵称
	public static final String Edit_Nick = YH_API + "/api/Login/ModifyNickname?yid=%s&newNickname=%s";

	// 获取用户信息
	private static final String GET_USER_INFO = YH_API + "/api/Login/GetUserInfo?yid=%s";

	// 实体店 查询用户优惠券
	private static final String GET_CARD_PACKET = NEWSHANGQUAN_URL
			+ "/CouponAPI/MyCoupon?page=%s&count=%s&storeid=1&bmid=0&yid=%s&status=%s";

	// 实体店 查询用户优惠券 数量
	private static final String GET_CARD_PACKET_NUM = NEWSHANGQUAN_URL
			+ "/CouponAPI/MyCouponCount?storeid=1&bmid=0&yid=%s";

	/**
	 * Returns null when no reply arrives. On code 0 it returns {all, nouse, used, timeout}, for
	 * example {5, 2, 2, 1}. It returns an empty array on any other code or on any exception, which
	 * includes a missing data object. Callers can therefore tell "no response" apart from
	 * "failed".
	 */
	public static int[] getCardPacketNum(String yid) {
		int[] data = null;
		try {
			// NONE sends no token, so a 400 is never answered with a token refresh here.
			String buffer = doGet(String.format(GET_CARD_PACKET_NUM, yid), NONE);
			if (buffer == null)
				return data;
			Utils.logger("getCardPacketNum", buffer);
			JSONObject js = new JSONObject(buffer.toString());

			int code = js.optInt(CODE);
			switch (code) {
			case 0:
				data = new int[] { 0, 0, 0, 0 };
				JSONObject jo = js.optJSONObject("data");
				data[0] = jo.optInt("all");
				data[1] = jo.optInt("nouse");
				data[2] = jo.optInt("used");
				data[3] = jo.optInt("timeout");

				break;
			default:
				data = new int[0];
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = new int[0];
		}
		return data;
	}

	/**
	 * Produces a CardPack that holds the total record count and one CardPacket per array item. The
	 * result is null when there is no reply, when the code is not zero, when the page is empty, or
	 * when any exception occurs.
	 */
	public static CardPack getCardPacket(int page, int count, String yid, int status) {
		CardPack pack = null;
		try {
			String buffer = doGet(String.format(GET_CARD_PACKET, page, count, yid, status), NONE);
			if (buffer == null)
				return pack;
			Utils.logger("CardPacket", buffer);
			JSONObject js = new JSONObject(buffer.toString());

			int code = js.optInt(CODE);
			switch (code) {
			case 0:
				pack = new CardPack();
				JSONObject jo = js.optJSONObject("data");
				int TotalRecordCount = jo.optInt("TotalRecordCount");
				pack.TotalRecordCount = TotalRecordCount;
				JSONArray array = jo.optJSONArray("data");

				int length = array.length();
				// An empty page returns null rather than an empty pack, so a page past the end
				// looks the same as a failure.
				if (length == 0)
					return null;

				ArrayList<CardPacket> c = new ArrayList<CardPacket>();

				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);

					// getJSONObject throws if an item has no Coupon object, and that makes the
					// whole page null. status and StoreId come from the outer item; every other
					// field comes from the nested Coupon.
					JSONObject coupon = object.getJSONObject("Coupon");


					CardPacket p = new CardPacket();
					p.status=object.optInt("status");;
					p.StoreId = object.optInt("StoreId");
					p.CouponName = coupon.optString("CouponName");
					p.Description = coupon.optString("Description");
					p.Price = coupon.optInt("Price");
					p.BMId = coupon.optInt("BMId");
					p.CouponType=coupon.optInt("CouponType");
					p.StartDate = DateUtils.TimeStamp2Date(coupon.optString("StartDate"));
					p.EndDate = DateUtils.TimeStamp2Date(coupon.optString("EndDate"));
					c.add(p);
				}
				pack.cardPackets=c;
				break;
			default:
				pack = null;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			pack = null;
		}
		return pack;
	}

	/**
	 * Sends the request with type 0 (USER), so it carries the user token and can trigger a
	 * refresh. It returns 0 when there is no reply, when data is empty, when the code is not zero,
	 * or when an exception occurs.
	 */
	public static long getAvatar(String yid) {
		long avatar = 0;
		try {
			String buffer = doGet(String.format(GET_USER_INFO, yid), 0);
			if (buffer == null)
				return avatar;
			Utils.logger("avatar", buffer);
			JSONObject js = new JSONObject(buffer.toString());

			int code = js.optInt(CODE);
			switch (code) {
			case 0:

				// data is read as text and then parsed again. optString returns a nested object's
				// JSON text, so this handles data sent either as an object or as a JSON-encoded
				// string.
				String aa = js.optString(DATA);
				if (aa.equals(""))
					return avatar;
				JSONObject jo = new JSONObject(aa);
				avatar = jo.optLong("Avatar");

				break;
			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatar;
	}

	/**
	 * Public entry point that allows exactly one token refresh and retry.
	 */
	public static String doGet(String api, int type) {
		return doGet(api, type, true);
	}

	private static String doGet(String api, int type, boolean retry) {
		String msg = null;
		api = Utils.filter(api);
		HttpGet httpGet = new HttpGet(api);
		switch (type) {
		case USER:
			// An empty shared token is set to null before the header string is built.
			if (TextUtils.isEmpty(MyApplication.TOKEN_USER)) {
				MyApplication.TOKEN_USER = null;
			}
			httpGet.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_USER);
			break;
		case SQ:
			if (TextUtils.isEmpty(MyApplication.TOKEN_SQ)) {
				MyApplication.TOKEN_SQ = null;
			}
			httpGet.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_SQ);
			break;
		case WY:
			if (TextUtils.isEmpty(MyApplication.TOKEN_WY)) {
				MyApplication.TOKEN_WY = null;
			}
			httpGet.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_WY);
			break;
		case NONE:
		case BX:

			break;
		default:
			// An unknown type returns null without sending anything.
			return msg;
		}
		httpGet.addHeader("Connection", "Keep-Alive");
		// Every call builds its own client and shuts its connection manager down in finally, so no
		// connections are pooled between calls.
		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only a 200 reply yields a body. Any other status leaves msg null unless the refresh
			// path below replaces it.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				msg = EntityUtils.toString(httpResponse.getEntity());

			} else if (type != NONE && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
				// This branch runs only for a 400 on a type other than NONE. The body is searched
				// for three token-error phrases, and any other 400 returns null.
				String msggg = EntityUtils.toString(httpResponse.getEntity());
				Utils.logger("r", msggg);
				if (msggg.contains("Invalid access token") || msggg.contains("The message expired")
						|| msggg.contains("Message signature was incorrect")) {
					// refresh the token, then retry the request
					String temp = retry ? post(type) : null;
					// The retry passes retry=false, so each request is refreshed at most once. If
					// post fails or returns null, msg stays null. The retry reads the
					// MyApplication token field again, so it sends whatever getToken's update call
					// stored there.
					if (temp != null) {
						getToken(temp, type);
						msg = doGet(api, type, false);
					}
				}
			} else {
				Utils.logger("do get other error",
						api + "\n " + EntityUtils.toString(httpResponse.getEntity()));
			}
		} catch (Exception e) {
			// All failures here are swallowed and the method returns null. These include timeouts,
			// I/O errors and exceptions thrown by post during a refresh.
			e.printStackTrace();

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return msg;
	}

	/**
	 * Works like doGet but sends params as a UTF-8 form body and allows one token refresh and
	 * retry.
	 */
	public static String doPost(String api, int type, ArrayList<NameValuePair> params) {
		return doPost(api, type, params, true);
	}

	private static String doPost(String api, int type, ArrayList<NameValuePair> params, boolean retry) {
		String msg = null;
		api = Utils.filter(api);
		HttpPost httpPost = new HttpPost(api);
		switch (type) {
		case USER:
			if (TextUtils.isEmpty(MyApplication.TOKEN_USER)) {
				MyApplication.TOKEN_USER = null;
			}
			httpPost.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_USER);
			break;
		case SQ:
			if (TextUtils.isEmpty(MyApplication.TOKEN_SQ)) {
				MyApplication.TOKEN_SQ = null;
			}
			httpPost.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_SQ);
			break;
		case WY:
			if (TextUtils.isEmpty(MyApplication.TOKEN_WY)) {
				MyApplication.TOKEN_WY = null;
			}
			httpPost.addHeader("Authorization", "Bearer " + MyApplication.TOKEN_WY);
			break;
		case NONE:
		case BX:
			break;
		default:
			return msg;
		}
		httpPost.addHeader("Connection", "Keep-Alive");
		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		try {
			// If the body cannot be encoded, the client is shut down and null is returned before
			// any request is sent.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return msg;
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				msg = EntityUtils.toString(httpResponse.getEntity());

			} else if (type != NONE && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
				String msggg = EntityUtils.toString(httpResponse.getEntity());
				Utils.logger("r", msggg);
				if (msggg.contains("Invalid access token") || msggg.contains("The message expired")
						|| msggg.contains("Message signature was incorrect")) {
					// refresh the token, then retry the request
					String temp = retry ? post(type) : null;
					if (temp != null) {
						getToken(temp, type);
						// The retry sends the same params list again, with retry=false so it
						// cannot loop.
						msg = doPost(api, type, params, false);
					}
				}
			} else {
				Utils.logger("do get other error",
						api + "\n " + EntityUtils.toString(httpResponse.getEntity()));
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return msg;
	}

	/**
	 * Requests an OAuth token using grant_type=client_credentials and Basic credentials read from
	 * string resources. It returns the raw reply body, with its lines joined without newlines, or
	 * null for an unknown type, a status other than 200, or an I/O error. The throws clause exists
	 * because in.close() in finally can throw.
	 */
	public static String post(int type) throws Exception {

		URL url = null;
		BufferedReader in = null;
		HttpURLConnection httpConn = null;
		try {
			switch (type) {
			case USER:
				url = new URL(TOKEN_USER);
				break;
			case SQ:
				url = new URL(TOKEN_SQ);
				break;
			case WY:

				url = new URL(TOKEN_WY);
				break;
			case BX:
				url = new URL(TOKEN_BX);
				break;
			default:
				return null;
			}
			httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setConnectTimeout(timeout);
			httpConn.setReadTimeout(timeout);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Expect", "100-continue");
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			switch (type) {
			case USER:
				httpConn.setRequestProperty("Authorization",
						"Basic " + res.getString(R.string.user_credentials));
				break;
			case SQ:
				httpConn.setRequestProperty("Authorization",
						"Basic " + res.getString(R.string.sq_credentials));
				break;
			case WY:
				httpConn.setRequestProperty("Authorization",
						"Basic " + res.getString(R.string.wy_credentials));
				break;
			case BX:
				httpConn.setRequestProperty("Authorization",
						"Basic " + res.getString(R.string.bx_credentials));
				break;
			default:
				return null;
			}

			OutputStream content = httpConn.getOutputStream();
			content.write("grant_type=client_credentials".getBytes());
			content.flush();
			content.close();

			// A status other than 200 is logged and returned as null, and the caller treats null
			// as a failed refresh.
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.logger("post " + httpConn.getResponseCode(),
						url + "  " + httpConn.getResponseMessage());
				return null;
			}

			String tempStr;
			StringBuffer f = new StringBuffer();
			in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
			while ((tempStr = in.readLine()) != null) {
				f.append(tempStr);
			}
			Utils.logger("post 200", url.toString());
			return f.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (StackOverflowError e) {
			e.printStackTrace();
			return null;

		} finally {
			if (in != null) {
				in.close();
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * Reads access_token from post's reply and passes it to MyApplication.update. A missing key
	 * produces an empty string, and that empty string is still passed on. On a JSON parse error,
	 * update is not called and null is returned.
	 */
	public static String getToken(String buffer, int type) {
		String token = null;
		try {
			JSONObject js = new JSONObject(buffer);
			token = js.optString("access_token");

			MyApplication.getInstance_2().update(token, type);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return token;
	}

	/**
	 * Only the password is URI-encoded, and the encoded form is what ends up in info.password.
	 */
	public static User login(String phone, String psd) {
		String pwd = Uri.encode(psd);
		User info = null;
		try {
			String buffer = doGet(String.format(LOGIN_PHONE, phone, pwd), USER);
			if (buffer == null) {
				return info;
			}
			Utils.logger("login 1", buffer);
			JSONObject js = new JSONObject(buffer.toString());
			info = new User();
			info.code = js.optInt(CODE);
			switch (info.code) {
			// Code 0 fills in the user fields and then falls through. Codes 0, 2 and 3 all return
			// a User that carries the code, and any other code returns null.
			case 0:
				JSONObject jo = js.optJSONObject(DATA);
				info.id = jo.optLong("Id");
				info.yid = jo.optString("YId");
				info.avatar = jo.optString("Avatar");
				info.ticket = jo.optString("Ticket");
				info.login_name = jo.optString("LoginName");
				info.phone = phone;
				info.password = pwd;

			case 2:
			case 3:
				break;
			default:
				info = null;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A SocketTimeoutException that reaches this catch produces a User with code 124. Any
			// other exception produces null.
			if (e instanceof SocketTimeoutException) {
				info = new User();
				info.code = 124;
				return info;
			}

			info = null;
		}
		return info;
	}

	/**
	 * Returns the server's code, which optInt reads as 0 if the key is missing. It returns -1 when
	 * there is no reply or when the reply cannot be parsed.
	 */
	public static int register(String phone, String psd, String name) {
		String nickname = Uri.encode(name);
		String pwd = Uri.encode(psd);
		int info = -1;
		try {
			String buffer = doGet(String.format(REGISTER, phone, pwd, nickname), USER);
			if (buffer == null) {
				return info;
			}
			Utils.logger("register 1", buffer);
			JSONObject js = new JSONObject(buffer.toString());
			info = js.optInt(CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Maps the reply to 1 for code 0 and 2 for code 5. It returns 3 for any other code, for no
	 * reply and for an exception.
	 */
	public static int reset(String phone, String psd) {
		String pwd = Uri.encode(psd);
		int info = 3;
		try {
			String buffer = doGet(String.format(RESET, phone, pwd), USER);
			if (buffer == null) {
				return info;
			}
			JSONObject js = new JSONObject(buffer.toString());

			if (js.optInt(CODE) == 0) {
				info = 1;
			} else if (5 == js.optInt(CODE)) {
				info = 2;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * n is the old password and pp is the new one, and both are URI-encoded. The result is true
	 * only for code 0.
	 */
	public static boolean changepwd(String id, String n, String pp) {
		String oo = Uri.encode(n);
		String pwd = Uri.encode(pp);
		boolean info = false;
		try {
			String buffer = doGet(String.format(CHANGE_PSD, id, oo, pwd), USER);
			if (buffer == null) {
				return info;
			}
			JSONObject js = new JSONObject(buffer.toString());

			if (js.optInt(CODE) == 0) {
				info = true;
			} else if (5 == js.optInt(CODE)) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * phone and msg are inserted into the query without encoding. The result is true only for code
	 * 0.
	 */
	public static boolean sendDX(String phone, String msg) {
		boolean info = false;
		try {
			String buffer = doGet(String.format(DXYZM, phone, msg), USER);
			if (buffer == null) {
				return info;
			}
			Utils.logger("DXYZM", buffer);
			JSONObject js = new JSONObject(buffer.toString());
			if (js.optInt(CODE) == 0) {
				info = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The nickname is URI-encoded. The method returns the server's code, or -1 on no reply or a
	 * parse failure.
	 */
	public static int Edit_nick(String id, String name) {
		name = Uri.encode(name);
		int info = -1;
		try {
			String buffer = doGet(String.format(Edit_Nick, id, name), USER);
			if (buffer == null) {
				return info;
			}
			Utils.logger("Edit_nick", buffer);
			JSONObject js = new JSONObject(buffer.toString());
			info = js.optInt(CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Opens the URL directly with 30-second timeouts instead of using the timeout constant. It
	 * returns null on any exception and also whenever decodeStream cannot decode the bytes.
	 */
	public static Bitmap getBitmap(String path_img) {

		Bitmap bmpImg = null;
		HttpURLConnection conn = null;
		InputStream input = null;
		try {
			URL imageUrl = new URL(path_img);

			conn = (HttpURLConnection) imageUrl.openConnection();

			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			input = conn.getInputStream();
			bmpImg = BitmapFactory.decodeStream(input);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bmpImg;

	}

	/**
	 * Builds the logout URL by concatenating the values without encoding them, sends it without a
	 * token, and discards the reply. doGet already catches its own exceptions.
	 */
	public static void exitKF(String url, String bxId, String customer, String userName) {
		String api = url + "/kefu/imClient_logout.action" + "?systemFlag=" + bxId + "&serviceTeamCode="
				+ customer + "&userId=" + userName;
		try {
			doGet(api, NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

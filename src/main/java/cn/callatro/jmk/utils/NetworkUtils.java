/*
 * Static helpers for the app's HTTP traffic: a connectivity check, a GET that returns the response
 * body, JSON parsers for the server's code/data replies, a file upload to the WeChat media
 * endpoint and an image download. URLs are built by joining the constant prefixes with parameter
 * fragments. Each HTTP helper makes its own client and releases it in finally. Failures are logged
 * and turned into null, false or an empty result instead of being thrown.
 */
package cn.callatro.jmk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.callatro.jmk.data.Customer;
import cn.callatro.jmk.data.UpdateMessage;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetworkUtils {
	/**
	 * Server URL prefixes; the ones ending in '?' take parameter fragments such as WXID, MINT and
	 * FANSID joined with AND.
	 */
	public static final String APPID = "http://203.0.113.10/APP/CheckApp?appNum=";
	public static final String UPDATE = "http://203.0.113.10/APP/GetAppInfo?appNum=YOUR_APP_NUM";
	public static final String UPDATE_DOWN = "http://203.0.113.10/APP/DownLoadApp?filePath=";
	public static final String GET_ALL_CUSTOMER = "http://203.0.113.10/APP/GetFansList?";
	public static final String GETINFO = "http://203.0.113.10/App/GetFansInfo?Id=";
	public static final String AND = "&";
	public static final String DATA = "data";
	public static final String WXID = "wxId=";
	public static final String MINT = "minT=";
	public static final String FANSID = "fansId=";
	public static final String GET_ALL_MESSAGE = "http://203.0.113.10/APP/GetFansMessage?";
	public static final String GET_ALL_ORDER = "";

	/**
	 * JSON field names read from the server's records.
	 */
	public static final String ADDDATE = "AddDate";
	public static final String MESSAGE = "Message";
	public static final String MESSAGE_TYPE = "MessageType";
	public static final String SEX = "Sex";
	public static final String NICKNAME = "NickName";
	public static final String NAME = "Name";
	public static final String FANSID_1 = "FansId";
	public static final String PHONE = "Phone";
	public static final String TYPE = "Type";
	public static final String ID_1 = "Id";
	public static final String ID = "Id";
	public static final String AVATAR = "HeadImg";

	/**
	 * Resolved once when the class loads, so the application instance must already exist;
	 * getInstance_2 throws otherwise.
	 */
	private static ConnectivityManager cm = (ConnectivityManager) MyApplication
			.getInstance_2().getSystemService(Context.CONNECTIVITY_SERVICE);
	private static final String TAG = "NetworkUtils";

	/**
	 * 判断网络情况
	 * 
	 * @return false：表示当前网络不可用
	 * */
	public static boolean isConnected() {
		// Stays false unless an active network exists and its detailed state is CONNECTED; a null
		// manager or no active network also gives false.
		boolean state = false;
		NetworkInfo networkinfo = null;
		if (cm != null) {
			networkinfo = cm.getActiveNetworkInfo();
		}
		if (networkinfo == null) {
			Log.e(TAG, "null");
		} else {
			Log.e(TAG, "network state:" + networkinfo.getDetailedState());
			if (networkinfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				state = true;
			}
		}
		return state;
	}

	public static String doGet(String url_s) {
		// Only spaces are percent-encoded, so "a b" becomes "a%20b"; other characters are sent
		// unchanged.
		String url = url_s.replaceAll(" ", "%20");
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 gives null, and so does an exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				Log.e(url, result);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the body has been read into a string, releasing the connection of this
			// single-use client.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public static final String CODE = "code";

	/**
	 * 获取是否成功
	 */
	public static boolean getResultCode(String resultString) {
		// Success means the top-level value is an object whose code is 0; text that will not
		// parse, a non-object value or a missing code all give false.
		try {
			JSONTokener jsonParser = new JSONTokener(resultString);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			return (person.getInt(CODE) == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static List<Customer> getCustomerListFromJSON(String resultString) {
		// Reads the data array of the reply. On a parse error the customers added so far are
		// returned, and a missing data array gives an empty list.
		List<Customer> customers = new ArrayList<Customer>();
		try {
			JSONObject person = new JSONObject(resultString);
			JSONArray jsonArray = person.optJSONArray("data");
			int listCount = jsonArray.length();
			for (int i = 0; i < listCount; i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				Customer customer = getCustomerFromJSON(object);
				customers.add(customer);
			}
			return customers;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customers;
	}

	/**
	 * 从json中获取customer
	 */
	public static Customer getCustomerFromJSON(String resultString) {
		// Walks the same data array but keeps only the customer built from its last element; an
		// empty or missing array returns a blank Customer.
		Customer customer = new Customer();
		try {
			JSONObject person = new JSONObject(resultString);
			JSONArray jsonArray = person.optJSONArray("data");
			int listCount = jsonArray.length();
			for (int i = 0; i < listCount; i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				customer = getCustomerFromJSON(object);
			}
			return customer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer;
	}

	private static Customer getCustomerFromJSON(JSONObject object)
			throws JSONException {
		Customer customer = new Customer();
		customer.id = object.optInt(ID);
		customer.name = object.optString(NAME);
		customer.phone = object.optString(PHONE);
		customer.nickname = object.optString(NICKNAME);
		customer.avatar = object.optString(AVATAR);
		// Sex defaults to -1 when absent, and only an index inside Customer.Sex values is mapped:
		// 1 picks the second constant, while -1 or a number past the end leaves sex unset.
		int sex = object.optInt(SEX, -1);
		if (sex >= 0 && sex < Customer.Sex.values().length) {
			customer.sex = Customer.Sex.values()[sex];
		}

		return customer;
	}

	public static final String UPLOAD_ACCESS_TOKEN = "https://file.api.weixin.qq.com/cgi-bin/media/upload?access_token=";
	public static final String UPLOAD_IMAGE = "&type=image";
	public static final String UPLOAD_THUMB = "&type=thumb";
	public static final String UPLOAD_VIDEO = "&type=video";
	public static final String UPLOAD_VOICE = "&type=voice";
	public static String ACCESS_TOKEN = "";

	public static String upload(File file, String type) {
		String strResult = null;
		// The token is whatever ACCESS_TOKEN currently holds, and type is one of the UPLOAD_*
		// suffixes; UPLOAD_IMAGE, for example, yields "...?access_token=" + token + "&type=image".
		String url = UPLOAD_ACCESS_TOKEN + getToken() + type;
		HttpPost request = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();
		// The whole file becomes the raw request body.
		FileEntity formEntity = new FileEntity(file, "binary/octet-stream");
		try {
			request.setEntity(formEntity);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				JSONObject object = new JSONObject(result);
				// Returns media_id from the JSON reply, or an empty string when that field is
				// absent; a non-200 status or an error leaves null.
				strResult = object.optString("media_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	private static String getToken() {
		return ACCESS_TOKEN;
	}

	/**
	 * Pieces for a media fetch URL, in the same token-then-parameter form as the upload URL.
	 */
	public static final String DOWNLOAD_ACCESS_TOKEN = "https://file.api.weixin.qq.com/cgi-bin/media/get?access_token=";
	public static final String DOWNLOAD_MEDIA_ID = "&media_id=";

	public static UpdateMessage getUpdateMessage(String resultString) {
		UpdateMessage message = null;
		try {
			message = new UpdateMessage();
			JSONObject response = new JSONObject(resultString);
			JSONObject person = response.optJSONObject("data");
			message.id = person.optInt(UpdateMessage.ID);
			message.name = person.optString(UpdateMessage.NAME);
			// The update time arrives as a string and is converted by DateUtils.TimeStamp2Date.
			message.updatetime = DateUtils.TimeStamp2Date(person
					.optString(UpdateMessage.UPDATETIME));
			message.version = person.optInt(UpdateMessage.VERSION);
			message.ver_description = person
					.optString(UpdateMessage.VERDESCRIPTION);
			message.totalsize = person.optDouble(UpdateMessage.TOTALSIZE);
			message.size = person.optDouble(UpdateMessage.SIZE);
			message.path = person.optString(UpdateMessage.PATH);
			message.ispublish = person.optBoolean(UpdateMessage.ISPUBLISH);
			message.typeid = person.optInt(UpdateMessage.TYPEID);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing data object, returns null instead of a partly
			// filled message.
			message = null;
		}
		return message;
	}

	public static Bitmap getHttpBitmap(String avatar) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileUrl = new URL(avatar);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Only the connect timeout is set, at 6000 ms; reads keep the default timeout.
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			// decodeStream returns null when the bytes cannot be decoded as an image, and that
			// null is passed back to the caller.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream and disconnects even when opening or decoding throws.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

}

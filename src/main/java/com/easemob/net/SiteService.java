/*
 * Sends HTTP requests to the app's web server and returns response bodies as strings. sendPost
 * executes a prepared POST with 60-second timeouts, reads the body only for status 200, and
 * records a numeric errorCode for each failure before rethrowing. The account methods fill IpUtil
 * URL templates with String.format and hand them to IpUtil.doGet, printing and rethrowing any
 * exception. Instances come from the two static factories, and all of them share the static
 * mContext.
 */
package com.easemob.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class SiteService implements ISiteInterface {
	private static String WEBHOST = "http://192.168.100.54:8080/app/phone";  
	
	/**
	 * Static, so all instances share the application context from the last factory call that
	 * passed one.
	 */
	private static Context mContext  = null;
	/** "其他错误" */
	public static final String HTTP_0 = "其他错误";
	/** 成功 */
	public static final String HTTP_1 = "";
	/** "404错误,请求链接无效" */
	public static final String HTTP_404 = "404错误,请求链接无效";
	/** "网络500错误,服务器端程序出错" */
	public static final String HTTP_500 = "网络500错误,服务器端程序出错";
	/** "网络传输协议出错" */
	public static final String HTTP_900 = "网络传输协议出错";
	/** 连接超时*/
	public static final String HTTP_901 = "连接超时";
	/** 网络中断 */
	public static final String HTTP_902 = "网络中断";
	/** 网络数据流传输出错 */
	public static final String HTTP_903 = "网络数据流传输出错";
	/** 未知的错误 */
	public static final String HTTP_UNKONW = "未知的错误";

	/**
	 * Both in milliseconds, 60 seconds each.
	 */
	private static final int CON_TIMEOUT = 60000;
	private static final int SO_TIMEOUT = 60000;

	private String webHost = "";
	
	/**
	 * -1 after construction. sendPost sets 404 or 500 for those statuses, and 900 to 904 for
	 * exceptions.
	 */
	private Integer errorCode;
	
	/** 私有构造函数 */
	private SiteService(String webHost) {
		this.errorCode = -1;
		this.webHost = webHost;
	}
	
	/** 私有构造函数，有参 */
	private SiteService(Context context, String webHost) {
		this.errorCode = -1;
		this.webHost = webHost;
		this.mContext = context.getApplicationContext();
	}

	/** 获得Site实例 */
	public static ISiteInterface getSiteServiceInstance() {
		// Each call returns a new instance; this one leaves mContext as it is.
		return new SiteService(WEBHOST);
	}
	
	/** 获得Site实例(有参) */
	public static ISiteInterface getSiteServiceInstance(Context context) {
		mContext  = context.getApplicationContext();
		return new SiteService(context, WEBHOST);
	}

	/** 获得WEB HOST */
	public String getWebHost() {
		return this.webHost;
	}

	/** 获得错误代码 */
	public Integer getErrorCode() {
		return this.errorCode;
	}

	/** 重置错误代码 */
	private void resetErrorCode() {
		this.errorCode = 0;
	}

	
	public void ShowHttpStatusTips(Context context) {
	}
	
	public String getTips(){
		return "网络不给力";
	}

	/**
	 * Function: 传递httpPost给服务器，返回Json字符串 <br>
	 * Param: @param httpPost <br>
	 * Return:String	 <br>
	 * Exception: <br>
	 */
	public String sendPost(HttpPost httpost) throws Exception {
		// A new client is made for each call and shut down in finally, so no connection outlives
		// the request.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		String result = null;
		int res = 0;

		try {
			// 设置读取超时
			mHttpClient.getParams().setIntParameter("http.socket.timeout",SO_TIMEOUT);
			// 设置连接超时，
			mHttpClient.getParams().setIntParameter("http.connection.timeout",CON_TIMEOUT);
			HttpResponse httpResponse = mHttpClient.execute(httpost);
			res = httpResponse.getStatusLine().getStatusCode();
			
			// Lines are joined with no separator, so a body of {, a line break and } comes back as
			// {}.
			if (res == 200) { // 判断请求是否成功

				HttpEntity entity = httpResponse.getEntity();
				// A 200 response with no entity returns null.
				if (entity != null) {
					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					reader.close();
					result = sb.toString();
				}

			} else if (res == 404) {
				this.errorCode = 404;
				// The plain Exception is caught by the last catch below, which keeps this code
				// because res is 404.
				throw new Exception();
			} else if (res == 500) {
				this.errorCode = 500;
				throw new Exception();
			} else {
				// Other statuses return null with errorCode unchanged; finally still shuts the
				// client down.
				return null;
			}

		} catch (ClientProtocolException e) {
			// The catches run from most to least specific. ClientProtocolException,
			// ConnectTimeoutException and InterruptedIOException are all IOExceptions, so a read
			// timeout, which is an InterruptedIOException, gets 902 rather than 903.
			this.errorCode = 900;
			e.printStackTrace();
			throw e;
		} catch (ConnectTimeoutException e) {
			// 网络连接超时
			this.errorCode = 901;
			e.printStackTrace();
			throw e;
		} catch (InterruptedIOException e) {
			// 网络连接中断
			this.errorCode = 902;
			e.printStackTrace();
			throw e;

		} catch (IOException e) {
			this.errorCode = 903;
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Codes already set for 404 and 500 are kept; any other exception reaching here gets
			// 904.
			if (res != 404 && res != 500) {
				this.errorCode = 904;
			}
			e.printStackTrace();
			throw e;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	@Override
	public String register(String userName, String phoneNumber, String email, String password) throws Exception {
		String result = "";
		
			try {
				// Placeholders are filled in argument order. The exception is printed and rethrown
				// unchanged, and errorCode is not touched.
				result = IpUtil.doGet(String.format(IpUtil.REGISTER, userName, phoneNumber, email, password), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
	public String login(String loginName, String password) throws Exception{
		String result = "";
		
			try {
				// Same pattern as register, with the LOGIN_PHONE template.
				result = IpUtil.doGet(String.format(IpUtil.LOGIN_PHONE, loginName, password), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
	@Override
	public String editPersonalInfo(String yId, String userName, String email, int headId) throws Exception {
		String result = "";
			try {
				result = IpUtil.doGet(String.format(IpUtil.MODIFY_USER,yId, userName, email, headId), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
	@Override
	public String forgotPassword(String phoneNumber, String password) throws Exception{
		String result = "";
			try {
				result = IpUtil.doGet(String.format(IpUtil.RESET, phoneNumber, password), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
	@Override
	public String modifyPassword(String yId, String oldPassword, String newPassword)throws Exception{
		String result = "";
			try {
				result = IpUtil.doGet(String.format(IpUtil.CHANGE_PSD, yId, oldPassword, newPassword), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
	@Override
	public String getUserInfo(String yId) throws Exception{
		String result = "";
		try {
				result = IpUtil.doGet(String.format(IpUtil.GET_USER_INFO, yId), 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		return result;
	}
	
}

/*
 * Static HTTP client for two backend services: it fills GET URL templates with encoded parameters,
 * adds a bearer token for the USER or SQ service taken from DemoApplication, and returns the
 * response body. When the server answers 400 with a token error, doGet fetches a new token through
 * post, stores it with getToken and DemoApplication.update, and retries once. The wrapper methods
 * call doGet, read the JSON code field, map it to an int or boolean, and swallow exceptions. The
 * resource-backed fields are read at class initialization, so the DemoApplication instance must
 * exist before IpUtil is first used.
 */
package com.easemob.net;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo2.R;
import com.easemob.util.HanziToPinyin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpUtil {
    private static Context context;
    /**
     * Token selectors for doGet and post; WY has no case in either, so doGet throws for it and
     * post returns null.
     */
    public final static int USER = 0;
    public final static int SQ = 1;
    public final static int WY = 2;
    public final static int NONE = -1;
    /**
     * Image download path templates whose %s placeholders are filled by String.format.
     */
    public static final String DOWN ="/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s";
    public final static String DOWN_ORIGINAL = "/Common/ImgLoad.ashx?mediaid=%s";
    public final static String DOWN_gurl= "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s";
    public final static String DOWN_ORIGINAL_gurl="/Common/ImgLoad.ashx?gurl=%s";
	/**
	 * Keys of the JSON response envelope; every wrapper treats a code of 0 as success.
	 */
	public final static String CODE = "code";
	public final static String MESSAGE = "message";
    public final static String DATA = "data";
	public static final String UPLOAD = "/Common/SaveImageFile.ashx";
	public static final int SUCCESS = 0;
	/**
	 * Milliseconds (20 s) used for both connect and read timeouts in doGet and post.
	 */
	public final static int timeout=20000;
	public static Resources res= DemoApplication.getInstance().getResources();
	public static  String API_RZ_USER = res.getString(R.string.user_token);
	public static  String API_RZ_SQ = res.getString(R.string.sq_token);
	public static  String API_RZ_WY = res.getString(R.string.wy_token);
	public static  String YH_API = res.getString(R.string.user_api);
	public static  String SQ_API = res.getString(R.string.sq_api);
	public static  String WY_API = res.getString(R.string.wy_api);
    /**
     * Token endpoints derived from the base URLs read from resources.
     */
    private static final String TOKEN_USER =API_RZ_USER + "/OAuth/Token";
    private static final String TOKEN_SQ = API_RZ_SQ + "/OAuth/Token";
    /**
     * Request templates; values must be encoded before formatting, because filter only patches
     * newlines, pipes and spaces in the finished URL.
     */
    public  static final String GET_USER_INFO= YH_API+"/api/Login/GetUserInfo?yid=%s";
    private static final String DXYZM =YH_API +"/api/SMS/SendSMS?phone=%s&content=%s" ;
    public  static final String LOGIN_PHONE=YH_API +"/api/Login/LoginValidate?loginname=%s&password=%s";
    public  static final String REGISTER=YH_API +"/api/Login/Register?regname=%s&phone=%s&email=%s&password=%s";
    public  static final String CHANGE_PSD=YH_API +"/api/Login/ChangePassword?yid=%s&oldpassword=%s&newpassword=%s";
    public  static final String RESET=YH_API +"/api/Login/ResetPassword?phone=%s&newpassword=%s";
    public  static final String MODIFY_USER=YH_API +"/api/Login/Update?yid=%s&name=%s&email=%s&avatar=%s";
    public  static final String CONTACT_LIST=SQ_API +"/api/Follow/List?yid=%s";
    public  static final String ADD_CONTACT=SQ_API+"/api/Follow/Follow?formyid=%s&targetyid=%s";
    public  static final String DELETE_CONTACT=SQ_API +"/api/Follow/UnFollow?formyid=%s&targetyid=%s";
    public  static final String BLACK_LIST=SQ_API +"/api/Black/List?yid=%s";
    public  static final String ADD_BLACK=SQ_API +"/api/Black/Add?formyid=%s&targetyid=%s";
    public  static final String DELETE_BLACK=SQ_API +"/api/Black/Delete?formyid=%s&targetyid=%s";


    /**
     * The stored context is read only by getToken, for a log line.
     */
    public static void init(Context temp) {
        context = temp;
    }

    /**
     * URLEncoder form-encodes spaces as '+', which is turned into %20; a literal plus is already
     * %2B at that point, so "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". Null passes through
     * and String.format then writes it as the text null.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        if (value == null) return null;
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Applied to the whole URL so that HttpGet can parse it when raw values such as ids are
     * formatted in unencoded; replacements contain none of the three characters, so running it
     * again leaves the URL unchanged.
     */
    public static String filter(String content) {
        content = content.replaceAll("\\\n", "%0A");
        content = content.replaceAll("\\|", "%7C");
        content = content.replaceAll(" ", "%20");
        return content;
    }


	/**
	 * Public entry point that allows one token refresh and retry.
	 */
	public static String doGet(String httpUrl,final int token) throws Exception {
		return doGet(httpUrl, token, true);
	}

	private static String doGet(String httpUrl,final int token,boolean retry) throws Exception {
            // the query string may carry passwords, so only the path is logged
            int query = httpUrl.indexOf('?');
			CommonLog.log("url", query < 0 ? httpUrl : httpUrl.substring(0, query));
            httpUrl=IpUtil.filter(httpUrl);
			HttpGet httpGet = new HttpGet(httpUrl);
            // USER and SQ add a bearer header, NONE adds none, and any other selector throws
            // before a request is made.
            switch (token)
            {
                case USER:{
                   if (TextUtils.isEmpty(DemoApplication.getInstance().TOKEN_USER)) {
                    DemoApplication.getInstance().TOKEN_USER=null;
                     }
                    httpGet.addHeader("Authorization", "Bearer " +DemoApplication.getInstance().TOKEN_USER);
                }break;
                case SQ:{
                    if (TextUtils.isEmpty(DemoApplication.getInstance().TOKEN_SQ)) {
                        DemoApplication.getInstance().TOKEN_SQ=null;
                    }
                    httpGet.addHeader("Authorization", "Bearer " +DemoApplication.getInstance().TOKEN_SQ);
                }break;

                case NONE:break;

                default:throw new Exception();

            }

            httpGet.addHeader("Connection", "Keep-Alive");

            // A new client per call; its connection manager is shut down in finally after the
            // request.
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            HttpResponse response;


            String str = null;
            try {
                response = httpClient.execute(httpGet);
                // Only status 200 yields a body; 400 goes to the token-error check and every other
                // status throws, so doGet either returns the body or throws.
                if (response.getStatusLine().getStatusCode()==200) str = EntityUtils.toString(response.getEntity());
                else if (response.getStatusLine().getStatusCode()==400)
                {
                    String stri = EntityUtils.toString(response.getEntity());
                    // token rejected: fetch a new one and retry once
                    if (stri.contains("Invalid access token")||stri.contains("The message expired")||stri.contains("Message signature was incorrect"))
                    {
                        // The retry flag is false on the inner call, so a token that still fails,
                        // or a failed post, ends in an exception instead of a loop.
                        String b= retry ? post(token) : null;
                        if (b!=null)
                        {
                            getToken(b,token);
                            // The inner call builds and shuts down its own client; this one is
                            // still shut down by finally.
                            return  doGet(httpUrl, token, false);
                        }
                        else  throw new Exception();
                    }
                    else throw new Exception();
                }
                else throw new Exception();
            }catch (Exception e)
            {
                e.printStackTrace();
                throw e;
            }
            finally {
                httpClient.getConnectionManager().shutdown();
            }


           return str;


	}

    /**
     * Requests a token with a client_credentials form POST and Basic credentials from resources;
     * returns the raw JSON body on HTTP 200, and null on any other status, an IOException, or a
     * selector other than USER or SQ.
     */
    public static String post(int token) throws Exception {
        URL url;
        switch (token)
        {
            case USER:
            {
                try {
                    url = new URL(TOKEN_USER);
                } catch (IOException e) {
                    e.printStackTrace();
                    return  null;
                }
            }break;
            case SQ:
            {
                try {
                    url = new URL(TOKEN_SQ);
                } catch (IOException e) {
                    e.printStackTrace();
                    return  null;
                }
            }break;

            default: {
                return null;
            }

        }
        HttpURLConnection httpConn=null;
        BufferedReader in = null;

        try {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(timeout);//连接超时 单位毫秒
            httpConn.setReadTimeout(timeout);//读取超时 单位毫秒
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Expect", "100-continue");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            // The default branch is only reached for selectors that the first switch already
            // returned on, so it does not run.
            switch (token)
            {
                case USER:  httpConn.setRequestProperty("Authorization", "Basic " + res.getString(R.string.user_credentials));break;
                case SQ:  httpConn.setRequestProperty("Authorization", "Basic " + res.getString(R.string.sq_credentials));break;
                default: return null;

            }

            OutputStream os = httpConn.getOutputStream();

            // Fixed ASCII form body, so the platform default charset of getBytes does not change
            // the bytes.
            os.write("grant_type=client_credentials".getBytes());
            os.flush();
            os.close();


            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                StringBuffer str = new StringBuffer();
                in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
                while ((line = in.readLine()) != null) {
                    str.append(line);
                }
                return str.toString();
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // An IOException from close here leaves post as an exception, which the throws clause
            // allows.
            if (in!=null) in.close();
            httpConn.disconnect();
        }


    }

    /**
     * Parses the token response and stores access_token through DemoApplication.update; optString
     * gives an empty string when the key is absent, and that value is stored too. Returns null
     * when the body is not valid JSON.
     */
    public static String getToken(String str,int token) {
        String mToken=null;
        try {

            JSONObject result = new JSONObject(str);
            mToken = result.optString("access_token");
            if (context==null) CommonLog.log("getToken","context==null");
            DemoApplication.getInstance().update(mToken,token);
        } catch (JSONException e) {
            e.printStackTrace();
            mToken = null;
        }
        return mToken;
    }



	public static UserEntity login(String phone, String password) {
		return null;
	}

	/**
	 * Sends an empty email; returns the server's code, or -1 when the request or parsing fails.
	 */
	public static int register(String phone, String password, String name) {
		int code = -1;
		try {
			String temp = doGet(
					String.format(REGISTER, encodeParam(name), encodeParam(phone), "", encodeParam(password)),
					USER);
			if (temp != null) {
				JSONObject result = new JSONObject(temp);
				code = result.optInt(CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * Maps server code 0 to 1 and code 5 to 2; any other code or a failure gives 3. For example a
	 * response with code 5 returns 2.
	 */
	public static int reset(String phone, String pwd) {
		int code = 3;
		try {
 			String resultJson = doGet(String.format(RESET, encodeParam(phone), encodeParam(pwd)), USER);
			if (resultJson != null) {
				JSONObject json = new JSONObject(resultJson.toString());
				if (json.optInt(CODE) == 0) {
					code = 1;
				} else if (5 == json.optInt(CODE)) {
					code = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
    /**
     * True only when the server returns code 0; any other code or a failure gives false.
     */
    public static  boolean changepwd(String yid, String oldString,String newString) {
        boolean flag = false;
        try {
            String resultJson = doGet(String.format(CHANGE_PSD, encodeParam(yid),encodeParam(oldString),encodeParam(newString)), USER);
            if (resultJson != null) {
                JSONObject json = new JSONObject(resultJson.toString());
                if (json.optInt(CODE) == 0) {
                   flag=true;
                } else if (5 == json.optInt(CODE)) {
                    flag=false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;

    }

	/**
	 * Both values are encoded before formatting; true only on code 0.
	 */
	public static boolean sendDX(String phone, String content)  {
		boolean flag = false;
        try {

            String resultJson = doGet(String.format(DXYZM, encodeParam(phone), encodeParam(content)), USER);
            if (resultJson != null) {
                JSONObject json = new JSONObject(resultJson.toString());
                if (json.optInt(CODE) == 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
	}
	/**
	 * Plain GET without an auth header and with 30 s timeouts; returns null when any step fails or
	 * when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmap(String httpUrl){
		 URL myFileUrl = null;
		  Bitmap bitmap = null;
		  try {
		   myFileUrl = new URL(httpUrl);
		   HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
		   conn.setConnectTimeout(30000);
		   conn.setReadTimeout(30000);
		   InputStream is = null;
		   try {
		    is = conn.getInputStream();
		    bitmap = BitmapFactory.decodeStream(is);
		   } finally {
		    if (is != null) is.close();
		    conn.disconnect();
		   }
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return bitmap;
	}


    /**
     * Returns null when the request fails, the code is not 0, or data is empty, so callers never
     * get an empty list; any exception while reading entries also makes the whole result null.
     */
    public static List<UserEntity> getContactList(String yid) {
        List<UserEntity> contactList =null;
        try {
            // The id is upper-cased and not encoded; filter later patches spaces in it.
            String resultJson=doGet(String.format(CONTACT_LIST,yid.toUpperCase()),SQ);
            if (resultJson == null) return null;
            JSONObject jsObj = new JSONObject(resultJson.toString());
            if (jsObj.optInt(CODE)==0)
            {
                JSONArray data=jsObj.optJSONArray(DATA);
                int length=data.length();
                if (length==0)  return null;
                contactList = new ArrayList<>();
                for (int i=0;i<length;i++)
                {
                    UserEntity user = new UserEntity();
                    JSONObject dat=data.optJSONObject(i);
                    JSONObject follow= dat.optJSONObject("Follow");
                    String YID=follow.optString("TagetYid");
                    user.setyId(YID);
                    // The server id is upper-case, and its lower-case form becomes the username.
                    user.setUsername(YID.toLowerCase());

                    JSONObject targetuser = dat.optJSONObject("TargetUser");
                    String name=targetuser.optString("Name");
                    user.setLoginName(name);
                    // optInt gives 0 when Avatar is missing, so the head image becomes "0".
                    int image=targetuser.optInt("Avatar");
                    user.setHeadImage(String.valueOf(image));

                    // The section letter comes from the login name, or "#" when the name is empty.
                    String header;
                    if (!TextUtils.isEmpty(user.getLoginName()))
                        header = user.getLoginName();
                    else header = "#";

                    // index letter from the pinyin of the first character
                    if (Character.isDigit(header.charAt(0))) {
                        // A name starting with a digit, such as "7up", is grouped under "#".
                        user.setHeader("#");
                    } else {
                        // Otherwise the first character is converted to pinyin and its first
                        // letter upper-cased, so a name whose first character reads "zhang" files
                        // under "Z".
                        user.setHeader(HanziToPinyin.getInstance()
                                .get(header.substring(0, 1)).get(0).target.substring(0, 1)
                                .toUpperCase());
                        char header1 = user.getHeader().toLowerCase().charAt(0);
                        // Any letter outside a to z after conversion falls back to "#".
                        if (header1 < 'a' || header1 > 'z') {
                            user.setHeader("#");
                        }
                    }
                    Log.e("Header",user.getHeader());

                   contactList.add(user);

                }

            }
            else contactList=null;

        } catch (Exception e) {
            e.printStackTrace();
            contactList = null;
        }
        return  contactList;

    }

    /**
     * Ids are upper-cased and sent with the SQ token; true only when the server returns code 0,
     * false on any other code or failure. The delete and black-list methods below follow the same
     * pattern.
     */
    public static boolean addContact(String FormID,String TargetUID)
    {
        boolean flag=false;
        try {
            String resultJson=doGet(String.format(ADD_CONTACT, FormID.toUpperCase(), TargetUID.toUpperCase()), SQ);
            if (resultJson!=null)
            {
                JSONObject jObj = new JSONObject(resultJson.toString());
                if (jObj.optInt(CODE)==0) flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean deleteContact(String FormID,String TargetUID)
    {
        boolean flag=false;
        try {
            String resultJson=doGet(String.format(DELETE_CONTACT, FormID.toUpperCase(), TargetUID.toUpperCase()), SQ);
            if (resultJson!=null)
            {
                JSONObject jObj = new JSONObject(resultJson.toString());
                if (jObj.optInt(CODE)==0) flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  flag;
    }


    public static boolean addBlack(String FormID,String TargetUID)
    {
        boolean flag=false;
        try {
            String resultJson=doGet(String.format(ADD_BLACK, FormID.toUpperCase(), TargetUID.toUpperCase()), SQ);
            if (resultJson!=null)
            {
                JSONObject jObj = new JSONObject(resultJson.toString());
                if (jObj.optInt(CODE)==0) flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean deleteBlack(String FormID,String TargetUID)
    {
        boolean flag=false;
        try {
            String resultJson=doGet(String.format(DELETE_BLACK, FormID.toUpperCase(), TargetUID.toUpperCase()), SQ);
            if (resultJson!=null)
            {
                JSONObject jObj = new JSONObject(resultJson.toString());
                if (jObj.optInt(CODE)==0) flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  flag;
    }

}

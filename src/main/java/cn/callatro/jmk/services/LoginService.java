/*
 * Logs a user in on a background thread, retrying every 30 seconds, and reports each outcome as a
 * broadcast with action LOGIN and a LOGIN_FLAG code. onStart takes the phone and password from the
 * intent, falling back to saved preferences. The worker then calls IpUtil.login until
 * MyApplication.user is set or flag is cleared. On success it saves the account to preferences,
 * registers for push, refreshes the local bound and recently viewed village tables, and sets the
 * chat contact list before logging into the chat server through loginToHX. The final SUCCESS
 * broadcast and stopSelf come from the chat login callbacks, whatever their outcome.
 */
package cn.callatro.jmk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.callatro.jmk.data.User;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageBindManager;
import cn.callatro.jmk.data.db.VillageHistoryManager;
import cn.callatro.jmk.utils.FileUtil;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

import com.easemob.EMCallBack;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.exceptions.EaseMobException;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在后台登录服务 成功后发送广播，通知界面加载成功
 * 
 */
public class LoginService extends Service {
	/**
	 * Both are loaded in onStart before the worker thread starts, and the worker writes through
	 * editor.
	 */
	private SharedPreferences shar;
	private SharedPreferences.Editor editor;
	VillageBindManager bindManager;
	VillageHistoryManager historyManager;
	public static final String LOGIN = "cn.callatro.jmk.login";// 接收登录广播的action
	public static final String LOGIN_FLAG = "LOGIN_FLAG";
	private String phone;
	private String pwd;
	/**
	 * Loop guard for the worker. Unregistered, wrong password and app login success set it false,
	 * which ends the loop after the current sleep. Retryable outcomes leave it true.
	 */
	private boolean flag = true;//默认登录线程运行

	/**
	 * These are the values sent as the LOGIN_FLAG extra. CS is also sent for unknown server codes,
	 * for a null login result and for exceptions.
	 */
	public static final int SUCCESS = 0;//成功
	public static final int WZC = 2;// 未注册
	public static final int NAME_EXIST = 4;
	public static final int MMCW = 3;// 用户名或密码错误
	public static final int WW = 123;// 网络异常
	public static final int CS = 124;// 超时
	public static final int WJL = 100;// 未绑定小区
	public static final int YJL = 110;// 已绑定小区
	public static final int WZH = 120;// 未保存缓存数据
	/**
	 * Shares the value 2 with WZC, so a receiver reading LOGIN_FLAG gets the same number for both.
	 */
	public static final int YYYCZ = WZC;// 已在另外一台设备登录

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched here so the worker thread can write the village tables after a successful login.
		bindManager = VillageBindManager.getInstance(this);
		historyManager = VillageHistoryManager.getInstance(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// With a null intent nothing is done.
		if (intent != null) {
			shar = SharedPreferencesUtils.getSharedPreferences(this);
			editor = SharedPreferencesUtils.getEditor(this);
			phone = intent.getStringExtra("Phone");
			pwd = intent.getStringExtra("PassWord");

			// Empty extras fall back to the values stored by an earlier successful login.
			if (TextUtils.isEmpty(phone)) {
				phone = shar.getString("Phone", "");
			}
			if (TextUtils.isEmpty(pwd)) {
				pwd = shar.getString("PassWord", "");
			}

			// Both values are required; otherwise WZH is broadcast and the service stops without
			// starting a thread.
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Each pass makes one attempt. The loop also ends once MyApplication.user
						// is non-null.
						while (MyApplication.user == null && flag) {
							Utils.logger("loginservice", "run  id=" + Thread.currentThread().getId());

							// Without a connection only WW is broadcast, and the next try comes
							// after the sleep.
							if (!Utils.isConnected()) {// 无网络连接
								flag = true;
								sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, WW));
							} else {
								try {
									User u = IpUtil.login(LoginService.this.phone, LoginService.this.pwd);
									if (u != null) {
										// Code 2 equals WZC. The saved password is cleared so a
										// later start cannot reuse it from preferences.
										if (u.code == 2) {// 未注册
											flag = false;
											MyApplication.user = null;
											sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, WZC));

											editor.putString("PassWord", "");
											editor.commit();
											stopSelf();
										} else if (u.code == CS) {// 超时
											flag = true;
											MyApplication.user = null;
											sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, CS));

										} else if (u.code == MMCW) {// 用户名或密码错误
											flag = false;
											MyApplication.user = null;
											sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, MMCW));
											editor.putString("PassWord", "");
											editor.commit();
											stopSelf();
										} else if (u.code == SUCCESS) {// 登录验证成功
											// MyApplication.user is set here, before registerPush
											// reads its phone and the village queries read its
											// yid.
											WYIpUtil.ZDBD(u.yid);
											flag = false;
											MyApplication.user = u;

											//绑定信鸽推送
											Context context = getApplicationContext();
											Intent service = new Intent(context, XGPushService.class);
											context.startService(service);

											editor.putString("YId", u.yid);
											try {
												// Avatar holds an id string. For example, "15"
												// stores Avatar as FileUtil.PICPATH + "15" and
												// AvatarId as "15", while "0" stores an empty
												// Avatar. A null or non-numeric value throws
												// NumberFormatException and ends the same way as
												// "0".
												if (Integer.parseInt(u.avatar) != 0) {
													editor.putString("Avatar", FileUtil.PICPATH + u.avatar);
													editor.putString("AvatarId", u.avatar);
												} else {
													editor.putString("Avatar", "");
												}
											} catch (Exception e) {
												e.printStackTrace();
												editor.putString("Avatar", "");
											}
											editor.putBoolean("AVATAR_UPLOAD_SUCCESS", true);
											editor.putLong("Id", u.id);
											editor.putString("Phone", u.phone);
											editor.putString("LoginName", u.login_name);
											// This second put replaces u.phone, so the phone typed
											// for login is saved together with its password for
											// later starts.
											editor.putString("Phone", phone);
											editor.putString("PassWord", pwd);
											editor.putString("Ticket", u.ticket);
											editor.commit();

											XGPushConfig.enableDebug(getApplicationContext(), false);// 是否开启推送调试功能
											XGPushManager.registerPush(getApplicationContext(), MyApplication.user.phone);

											// The list from the call with last argument 1 replaces
											// every bound row, and the list from the call with
											// last argument 2 updates the history table. A null
											// list leaves its table unchanged.
											if (SQIpUtil.VILLAGECHECK(MyApplication.user.yid)) {// 查询绑定小区列表
												List<VillageColumns> listsbd = SQIpUtil.XQList(1, 100, MyApplication.user.yid, 1);
												if (listsbd != null) {
													bindManager.deleteAll();
													bindManager.insertList(listsbd);
												}

												List<VillageColumns> listsll = SQIpUtil.XQList(1, 10, MyApplication.user.yid, 2);
												if (listsll != null) {// 更新最近浏览列表
													historyManager.updateAll(listsll);
												}
											}
											HXPreferenceUtils.getInstance().setHeadImage(String.valueOf(u.avatar));
											HXPreferenceUtils.getInstance().setYid(u.yid);
											HXPreferenceUtils.getInstance().setNickName(u.login_name);

											// Contacts are keyed by yId; a duplicate yId keeps the
											// last entry.
											List<UserEntity> contactlist = com.easemob.net.IpUtil.getContactList(u.yid);
											if (contactlist != null) {// 设置通讯录列表
												Map<String, com.easemob.chatuidemo.domain.User> users = new HashMap<String, com.easemob.chatuidemo.domain.User>();
												for (UserEntity entity : contactlist) {
													users.put(entity.getyId(), entity);
												}
												DemoApplication.getInstance().setContactList(users);
											}
											// The service is not stopped here; the loginToHX
											// callbacks send SUCCESS and call stopSelf.
											loginToHX(u.yid);
										} else {// 操作失败
											flag = true;
											MyApplication.user = null;
											sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, CS));
										}
									} else {// 超时或者未连接网络
										flag = true;
										MyApplication.user = null;
										sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, CS));
									}
								} catch (Exception e) {// 登录异常
									flag = true;
									MyApplication.user = null;
									sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, CS));
								}
							}
							//30秒一次
							try {
								// The sleep follows every attempt, including a success, so the
								// thread ends up to 30 seconds after flag turns false.
								Thread.sleep(30 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else {// 未保存有登录密码
				sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, WZH));
				stopSelf();
			}
		}
	}

	/**
	 * 登陆环信
	 * 
	 * @param yidString
	 */
	private void loginToHX(final String yidString) {

		System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(yidString, yidString, new EMCallBack() {
			// 登陆成功，保存用户名密码
			@Override
			public void onSuccess() {
				// The yid serves as both user name and password for the chat account, matching how
				// registerToHX creates it.
				DemoApplication.getInstance().setUserName(yidString);
				DemoApplication.getInstance().setPassword(yidString);
				try {
					// ** 第一次登录或者之前logout后，加载所有本地会话
					EMChatManager.getInstance().loadAllConversations();
					// SUCCESS reports the app login. It is sent whether or not loading
					// conversations throws.
					sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, SUCCESS));
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
					sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, SUCCESS));
					stopSelf();
					return;
				}

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String message) {
				switch (code) {
				// Only for error -1005 is an account created and the login retried. Each retry
				// goes through these same callbacks, and a failed create still ends with SUCCESS.
				case -1005:
					if (registerToHX(yidString)) {
						loginToHX(yidString);
					} else {
						sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, SUCCESS));
						stopSelf();
					}
					break;
				default:
					// Other chat errors also send SUCCESS, because the app login has already
					// succeeded.
					sendBroadcast(new Intent(LOGIN).putExtra(LOGIN_FLAG, SUCCESS));
					stopSelf();
					break;
				}
			}
		});
	}

	/**
	 * 注册到环信
	 * 
	 * @param yidString
	 * @return
	 */
	private boolean registerToHX(String yidString) {
		// Returns true when createAccountOnServer does not throw EaseMobException, and false when
		// it does.
		try {
			// 调用sdk注册方法
			EMChatManager.getInstance().createAccountOnServer(yidString, yidString);
			DemoApplication.getInstance().setUserName(yidString);
			return true;
		} catch (final EaseMobException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		Utils.logger("loginservice", "destroy");
		super.onDestroy();
	}
}

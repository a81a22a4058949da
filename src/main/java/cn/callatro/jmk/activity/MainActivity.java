/*
 * Runs the app's main screen: four tab fragments under a bottom bar, a slide menu for account
 * actions, a popup list for picking the current village, and receivers for chat, update,
 * village-change and verification broadcasts. The base class hooks must run in order: init opens
 * the stores, preferences and update receiver; initWeight builds the views; setListener wires
 * them; setData loads villages, avatar and profile text. The current village lives in
 * MyApplication.villageColumns and the avatar in MyApplication.avatar, and both are pushed to
 * registered listeners. Avatar path, upload state and unread counters are kept in shared
 * preferences.
 */
package cn.callatro.jmk.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.chat.CommentActivity;
import cn.callatro.jmk.activity.chat.ConversationActivity;
import cn.callatro.jmk.activity.chat.ZanActivity;
import cn.callatro.jmk.activity.setting.Avatar_selectActivity;
import cn.callatro.jmk.activity.setting.EditPasswordActivity;
import cn.callatro.jmk.activity.setting.HourseBDActivity;
import cn.callatro.jmk.activity.setting.NotiActivity;
import cn.callatro.jmk.activity.ssp.SSPPicSelectActivity;
import cn.callatro.jmk.adapter.XQJLAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageBindManager;
import cn.callatro.jmk.data.db.VillageHistoryManager;
import cn.callatro.jmk.fragments.AnJuFragment;
import cn.callatro.jmk.fragments.MineFragment;
import cn.callatro.jmk.fragments.SQWebFragment;
import cn.callatro.jmk.fragments.SYFragment;
import cn.callatro.jmk.fragments.ScrollShow;
import cn.callatro.jmk.services.UpdateService;
import cn.callatro.jmk.services.UpdateServiceFIR;
import cn.callatro.jmk.utils.CrashHandler;
import cn.callatro.jmk.utils.FileUtil;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SendMail2;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.UploadUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.ImageCircleView;
import cn.callatro.jmk.views.SlideMenu;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.NotificationCompat;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.ConversationUserDao;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.exceptions.EaseMobException;
import com.easemob.net.ISiteInterface;
import com.easemob.net.SiteService;
import com.easemob.util.EMLog;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面Activity
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, ScrollShow {

	/**
	 * Action of the broadcast that bVillageChange handles; init registers it with the same
	 * literal, so sendBroadcast(new Intent(VillageChange)) in onActivityResult reaches that
	 * receiver.
	 */
	public static final String VillageChange = "cn.callatro.village.change";

	/**
	 * Filled only through setScrollTop.
	 */
	private ScrollTop scrolltop;

	/**
	 * Source of the bound villages, which initVillage puts first in lists_xq.
	 */
	VillageBindManager bindManager;

	/**
	 * Source of the history villages, queried for the current YID and appended after the bound
	 * ones.
	 */
	VillageHistoryManager historyManager;

	private SlideMenu slideMenu;

	private ImageButton title_menu;

	private TextView title_text;

	/** 小区切换记录list显示控件 */
	private ListView list_xq;

	/** 弹出框 */
	private PopupWindow popupWindow;

	private View popView;

	/** 小区切换记录List数据 */
	List<VillageColumns> lists_xq;

	/**
	 * Decoded from ic_not_found on every init call and held statically, so it outlives this
	 * activity instance.
	 */
	public static Bitmap bitmap;

	private LinearLayout pop;

	/**
	 * Bottom tab buttons, indexed the same as fragments; tab() moves the selected state between
	 * them.
	 */
	private TextView[] textViews;

	/** 主界面各fragment集合 */
	private Fragment[] fragments;

	/** 上一个切换的界面index */
	private int currentTabIndex;

	/** 当前选中的底部按钮index */
	private int index;

	/** 首页页面 */
	private SYFragment mainFragment;

	/** 安居页面 */
	private AnJuFragment anJuFragment;

	/** 社区页面 */
	private SQWebFragment sqWebFragment;

	/** 我的页面 */
	MineFragment mineFragment;

	/** 户主头像 */
	private ImageCircleView slide_avatar;

	/** 网络加载类 */
	ImageLoader loader;

	/** 公用的share */
	private SharedPreferences shared;

	/** 公用的editor */
	private SharedPreferences.Editor editor;

	/** 户主姓名 */
	private TextView name;

	/** 户主手机号码 */
	private TextView phone;

	/** 未读消息数目 */
	private TextView unread;

	/**
	 * Receives UpdateService.UPDATE results for both automatic and manual checks; registered in
	 * init and released in onDestroy.
	 */
	private updateBrocast updateBrocast_2;

	/** 图片上传对话框 */
	private ProgressDialog upload_pd;

	/** 检查更新对话框 */
	private ProgressDialog update_pd;

	/** 小区切换记录适配器 */
	private XQJLAdapter xqjlAdapter;

	/**
	 * Current user's id, taken in init from MyApplication.user or else from the "YId" preference;
	 * it feeds the village operation call, the upload parameters, the cart URL and the crash
	 * report.
	 */
	private static String YID = "";

	/** HTTP请求类 */
	public ISiteInterface siteInterface;

	/**
	 * Request code of the avatar picker; it must differ from 0, the village picker code, and from
	 * EXIT so onActivityResult can tell the results apart.
	 */
	public static final int AVATAR = 12;

	public static final int EXIT = 13;

	/** 社区页面的购物车图片 */
	private ImageView car;

	/**
	 * Local store of chat user profiles keyed by yid, filled from the blacklist, from unknown
	 * senders and from cmdAction messages.
	 */
	private ConversationUserDao dao;

	 private boolean isConflictDialogShow;

	/**
	 * Set once the conflict dialog is shown and written to the saved instance state.
	 */
	public boolean isConflict = false;
	
	/**
	 * Chat entry area, hidden on tab 2 where the cart button shows instead.
	 */
	private RelativeLayout chat_container;
	
	IntentFilter villagechange;
	
	public Button zhiding;

	/**
	 * Runs on each village change broadcast: it reports the change in the background, shows the
	 * new name, stamps and saves the village in the store its flag points to, then tells the three
	 * listeners.
	 */
	private BroadcastReceiver bVillageChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on its own thread so the receiver returns at once; the final argument 2 is
			// passed as given.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SQIpUtil.XQOPERATION(MyApplication.villageColumns.Id, YID,
							2);
				}
			}).start();
			
			title_text.setText(MyApplication.villageColumns.VName);
			Utils.logger("flag", MyApplication.villageColumns.flag + "");
			// flag 1 saves to the history store and flag 0 to the bound store; a village with any
			// other flag gets a new AddTime but is not saved.
			if (MyApplication.villageColumns.flag == 1) {
				((VillageColumns) MyApplication.villageColumns).AddTime = System
						.currentTimeMillis();
				historyManager
						.updateOne(MyApplication.villageColumns);
			}
			else if (MyApplication.villageColumns.flag == 0) {
				((VillageColumns) MyApplication.villageColumns).AddTime = System
						.currentTimeMillis();
				bindManager
						.updateOne(MyApplication.villageColumns);
			}
			// Each listener slot is optional and checked for null. When onActivityResult picks a
			// village it also calls these listeners directly, so on that path each listener hears
			// about one change twice.
			if (villageChange != null)
				villageChange.onVillageChange(MyApplication.villageColumns);
			if (villageChange1 != null)
				villageChange1.onVillageChange(MyApplication.villageColumns);
			
			if (villageChange2 != null)
				villageChange2.onVillageChange(MyApplication.villageColumns);
		}
	};
	
	IntentFilter filter;
	/**
	 * Handles the "cn.callatro.renzheng" broadcast: RZFLAG true puts the renzheng drawable next to
	 * the name, and false or a missing extra clears it with 0.
	 */
	private BroadcastReceiver RZBroad=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getBooleanExtra("RZFLAG", false))
				RenZhengUtils.setRZ(name, R.drawable.renzheng);
			else
				RenZhengUtils.setRZ(name, 0);
		}
	};

	/**
	 * Kept between calls so one builder is reused; the OK button sets it back to null.
	 */
	private AlertDialog.Builder conflictBuilder;

	@Override
	public void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast消息
	 * 
	 * @param text
	 */
	@Override
	public void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载动画
	 */
	@Override
	public void loadingStart() {
		// The view is looked up on each call. Index 1 of getCompoundDrawables is the top drawable,
		// which is cast to AnimationDrawable; a missing view or a null drawable is skipped.
		loading = (TextView) findViewById(R.id.loading);

		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) loading
					.getCompoundDrawables()[1];
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		}

	}

	private TextView loading;

	private AnimationDrawable animationDrawable;

	/**
	 * 停止加载动画
	 */
	@Override
	public void loadingStop() {
		// Same lookup as loadingStart but hides the view and stops the animation.
		loading = (TextView) findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(View.GONE);
			animationDrawable = (AnimationDrawable) loading
					.getCompoundDrawables()[1];
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {

		// Created here because setData's setBlackList and the message receivers use dao and
		// siteInterface.
		dao = new ConversationUserDao(this);

		siteInterface = SiteService.getSiteServiceInstance(this);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_not_found);
		// A user object with a non-empty yid wins; otherwise the stored "YId" is used, and "" when
		// that is absent too.
		if (MyApplication.user != null
				&& !TextUtils.isEmpty(MyApplication.user.yid))
			YID = MyApplication.user.yid;
		else
			YID = SharedPreferencesUtils.getSharedPreferences(this).getString(
					"YId", "");

		bindManager = VillageBindManager.getInstance(this);
		historyManager = VillageHistoryManager.getInstance(this);
		loader = new ImageLoader(this);
		shared = SharedPreferencesUtils.getSharedPreferences(this);
		editor = SharedPreferencesUtils.getEditor(this);

		// Registered before the automatic check starts, so the result of that check has a receiver
		// waiting. The local filter hides the field of the same name, which setData sets later for
		// RZBroad.
		updateBrocast_2 = new updateBrocast();
		IntentFilter filter = new IntentFilter(UpdateService.UPDATE);
		registerReceiver(updateBrocast_2, filter);

		if (Utils.isConnected()) {
			Utils.logger("update", "oncreate");

			// IS_AUTOMATIC_UPDATE true means updateBrocast stays silent when no new version is
			// found.
			startService(new Intent(this, UpdateServiceFIR.class).putExtra(
					UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true));
		}

		// Wrapped so a failure while preparing the crash report cannot stop startup.
		try {
			sendCrash();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered here and not in setData, so village changes are heard as soon as init has
		// run.
		villagechange=new IntentFilter("cn.callatro.village.change");
		registerReceiver(bVillageChange, villagechange);
	}

	/**
	 * 初始化绑定的和未绑定的小区
	 */
	private void initVillage() {
		// Rebuilds the picker list with bound villages first, then history. Example: two bound and
		// three history entries give five rows, and row 0, the first bound village, becomes
		// current. An empty list opens the picker with FLAG true, and onActivityResult finishes
		// the activity if it comes back without success.
		lists_xq = new ArrayList<VillageColumns>();
		List<VillageColumns> temp1 = bindManager.queryAll();
		List<VillageColumns> temp2 = historyManager.queryAll(5, YID);
		if (temp1 != null)
			lists_xq.addAll(temp1);
		if (temp2 != null)
			lists_xq.addAll(temp2);
		// The picker opens when neither store returns a village, including when both return null.
		if (lists_xq.size() < 1) {
			startActivityForResult(new Intent(this, XiaoQuBDActivity.class)
					.putExtra("FLAG", true), 0);
		}
		if (lists_xq != null && lists_xq.size() > 0) {
			xqjlAdapter = new XQJLAdapter(lists_xq);
			list_xq.setAdapter(xqjlAdapter);
			xqjlAdapter.setSelected(0);
			MyApplication.villageColumns = lists_xq.get(0);
			title_text.setText(MyApplication.villageColumns.VName);
		}
	}

	/**
	 * 监听返回键，关闭slidemenu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open only closes it. Back otherwise moves the task behind other apps,
		// so the activity keeps living; only when moveTaskToBack(false) fails, as it does when
		// this activity is not the task root, does default handling run. Other keys go straight to
		// the default.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& slideMenu.isMenuScreenShowing()) {
			slideMenu.closeMenu();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!moveTaskToBack(false))
				flag = super.onKeyDown(keyCode, event);
		}
		else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 是否可以切换小区
	 * 
	 * @param flag
	 */
	private void enable(boolean flag) {
		// true hides the popup and false shows it; the title's selected state mirrors whether the
		// popup is open.
		title_text.setSelected(!flag);
		if (flag)
			popupWindow.dismiss();
		else {
			// Centers the popup below the title: for a 1080-pixel window and a 600-pixel popup the
			// x offset is (1080 - 600) / 2 = 240.
			int width = Utils.getWindowWidth(this) - popupWindow.getWidth();
			popupWindow.showAsDropDown(findViewById(R.id.title), width / 2, 0);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_main);

		chat_container = (RelativeLayout) findViewById(R.id.chat_container);
		car = (ImageView) findViewById(R.id.car);
		// The popup is inflated on its own, so views inside it, such as list_xq and qhxq, must be
		// found through popView.
		popView = LayoutInflater.from(this).inflate(R.layout.pop_xiaoqu, null);
		popupWindow = new PopupWindow(popView,
				getResources().getDimensionPixelOffset(R.dimen.xq_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here fully transparent, lets touches outside the focusable popup
		// close it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// Clears the title's selected state however the popup closes, including outside touches.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				title_text.setSelected(false);
			}
		});
		unread = (TextView) findViewById(R.id.unread_msg_number);
		name = (TextView) findViewById(R.id.slide_name);
		phone = (TextView) findViewById(R.id.slide_tel);
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		title_menu = (ImageButton) findViewById(R.id.title_menu);
		slide_avatar = (ImageCircleView) findViewById(R.id.slide_avatar);
		// The order of this array sets the tab indexes used by textViews and onClick: 0 home, 1
		// anju, 2 sqWeb, 3 mine.
		mainFragment = new SYFragment(loader);
		sqWebFragment = new SQWebFragment();
		anJuFragment = new AnJuFragment();
		mineFragment = new MineFragment();
		fragments = new Fragment[] { mainFragment, anJuFragment,
				sqWebFragment, mineFragment };
		// Only the first two fragments are added now, with anju hidden; tab() adds the other two
		// the first time they are chosen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, mainFragment)
				.add(R.id.fragment, anJuFragment).hide(anJuFragment)
				.show(mainFragment).commit();
		// Sized from fragments, so a new tab needs an entry in both arrays at the same index.
		textViews = new TextView[fragments.length];
		textViews[0] = (TextView) findViewById(R.id.sy);
		textViews[1] = (TextView) findViewById(R.id.aj);
		textViews[2] = (TextView) findViewById(R.id.lh);
		textViews[3] = (TextView) findViewById(R.id.lt);
		pop = (LinearLayout) findViewById(R.id.pop);
		list_xq = (ListView) popView.findViewById(R.id.list_xq);

		title_text = (TextView) findViewById(R.id.title_txt);
	}

	@Override
	protected void setListener() {
		title_menu.setOnClickListener(this);
		textViews[0].setOnClickListener(this);
		textViews[1].setOnClickListener(this);
		textViews[2].setOnClickListener(this);
		textViews[3].setOnClickListener(this);
		findViewById(R.id.chat).setOnClickListener(this);

		// Matches currentTabIndex, which starts at 0.
		textViews[0].setSelected(true);
		// Opens the cart page in WebActivity, with YID filled into the URL's HXID parameter.
		car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, WebActivity.class)
						.putExtra("TITLE", true)
						.putExtra(
								"Url",
								String.format(
										IpUtil.SHANGQUAN_URL + "/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/shoppingCart.html?HXID=%s&agentId=1",
										YID)).putExtra("LOADING", false));
			}
		});
		// ACTION_DOWN opens the picker and returns false, so the rest of that gesture is not sent
		// to this listener; other actions return true.
		slide_avatar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startActivityForResult(new Intent(MainActivity.this,
							Avatar_selectActivity.class), AVATAR);
					break;
				default:
					flag = true;
					break;
				}
				return flag;
			}
		});

		findViewById(R.id.slide_fwbd).setOnClickListener(this);
		findViewById(R.id.slide_xgmm).setOnClickListener(this);
		findViewById(R.id.slide_xxtz).setOnClickListener(this);
		findViewById(R.id.slide_bbgx).setOnClickListener(this);
		findViewById(R.id.slide_exit).setOnClickListener(this);
		popView.findViewById(R.id.qhxq).setOnClickListener(this);
		findViewById(R.id.ssp).setOnClickListener(this);
		
	}

	@Override
	public void setData() {
		
		// Runs first so that MyApplication.villageColumns is set before anything below reads it.
		initVillage();
		//接收消息
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		
		// 注册一个透传消息的BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
		
		// Runs after the receivers are registered and before the SDK is told the app is ready.
		setBlackList();
		EMChat.getInstance().setAppInited();
		
		// An existing avatar file is decoded and shown, and it is uploaded silently if the last
		// upload was not marked as a success. A missing file is fetched again by media id.
		final String s = shared.getString("Avatar", "");
		if (!TextUtils.isEmpty(s)) {
			final File f = new File(s);
			if (f.exists()) {
				MyApplication.avatar = BitmapFactory.decodeFile(f
						.getAbsolutePath());
				if (MyApplication.avatar != null) {
					slide_avatar.setImageBitmap(MyApplication.avatar);
					if (avatarChange != null)
						avatarChange.AvatarChange(MyApplication.avatar);
				}
				// Upload with flag false shows no toast, because the user did not ask for this
				// retry.
				if (!shared.getBoolean("AVATAR_UPLOAD_SUCCESS", false)) {
					upload(f, false);
				}
			}
			else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The media id is the text after the last slash. upload renames the file
						// to the server id, so a path ending in "/4821" fetches media 4821 at 100
						// by 100.
						String mediaid = s.substring(s.lastIndexOf("/") + 1);
						final Bitmap b = IpUtil.getBitmap(String.format(
								IpUtil.YH_API
										+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
								100, 100, mediaid));
						if (b != null) {
							// Saved under PICPATH plus the media id, so the next start finds the
							// file and skips the download.
							FileUtil.saveBitmap(b, FileUtil.PICPATH + mediaid);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyApplication.avatar = b;
									if (MyApplication.avatar != null) {
										slide_avatar
												.setImageBitmap(MyApplication.avatar);
										if (avatarChange != null)
											avatarChange
													.AvatarChange(MyApplication.avatar);
									}
								}
							});
						}
					}
				}).start();
			}
		}
		// Empty or missing values clear the field rather than keeping text from the layout.
		String nameString = shared.getString("LoginName", "");
		if (!TextUtils.isEmpty(nameString)) {
			name.setText(nameString);
		}
		else {
			name.setText("");
		}
		String telString = shared.getString("Phone", "");
		if (!TextUtils.isEmpty(telString))
			phone.setText(telString);
		else
			phone.setText("");

		// Repeats the selection initVillage already made, so the first village stays current.
		if (lists_xq != null && lists_xq.size() > 0) {
			xqjlAdapter = new XQJLAdapter(lists_xq);
			list_xq.setAdapter(xqjlAdapter);
			xqjlAdapter.setSelected(0);
			MyApplication.villageColumns = lists_xq.get(0);
			title_text.setText(MyApplication.villageColumns.VName);
		}
		
		// The field filter now holds the verification action so RZBroad can be registered.
		filter=new IntentFilter("cn.callatro.renzheng");
		registerReceiver(RZBroad, filter);
		
		
	}

	public void hideCar(boolean isHide) {
		// INVISIBLE keeps the button's space in the layout, unlike tab(), which uses GONE.
		car.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * For each blacklisted chat user with no local profile, fetches the profile on a thread of its
	 * own and saves it. Any failure is logged and skipped, and the outer try also covers reading
	 * the blacklist.
	 */
	private void setBlackList() {
		try {
			List<String> blacklist = EMContactManager.getInstance()
					.getBlackListUsernames();
			for (String string : blacklist) {
				if (!dao.userIsExists(string)) {
					final String yid = string;
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String result = siteInterface.getUserInfo(yid);
								JSONObject jsonObject1 = new JSONObject(result);
								int code = jsonObject1.optInt("code");
								// Only code 0 with non-empty data is stored; any other reply
								// leaves the profile missing until a later call.
								if (code == 0) {
									String data = jsonObject1.optString("data");
									if (!data.equals("")) {
										JSONObject jsonObject2 = new JSONObject(
												data);
										UserEntity userEntity = new UserEntity();
										int userId = jsonObject2.optInt("Id");
										userEntity.setUserId(userId);
										String yId = jsonObject2
												.optString("YId");
										userEntity.setyId(yId);
										String userName = jsonObject2
												.optString("LoginName");
										userEntity.setLoginName(userName);
										String phone = jsonObject2
												.optString("Phone");
										userEntity.setPhoneNumber(phone);
										String password = jsonObject2
												.optString("PassWord");
										userEntity.setPassword(password);
										userEntity.setEmail(jsonObject2
												.optString("Email"));
										int headId = jsonObject2
												.optInt("Avatar");
										String headMediaId = String
												.valueOf(headId);
										userEntity.setHeadImage(headMediaId);
										// The chat username is the lowercased yId.
										userEntity.setUsername(yId
												.toLowerCase());
										// Checked again on this thread, since another thread may
										// have saved the same user after the first check.
										boolean isExists = dao
												.userIsExists(yid);
										if (!isExists) {
											dao.saveConservationUser(userEntity);
										} else {
											dao.updateConservationUser(yid,
													userEntity);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat:// 聊天
			// Chat opens from any tab that shows chat_container.
			startActivity(new Intent(MainActivity.this, ConversationActivity.class));
			break;
		case R.id.qhxq:
			// Closes the popup before opening the picker, which has no FLAG extra and returns
			// through request code 0.
			enable(true);
			title_text.setSelected(false);
			startActivityForResult(
					new Intent(this, XiaoQuBDActivity.class), 0);
			break;
		case R.id.slide_xgmm:
			startActivity(new Intent(this, EditPasswordActivity.class));
			break;
		case R.id.slide_xxtz:
			startActivity(new Intent(this, NotiActivity.class));
			break;
		case R.id.slide_fwbd:
			startActivity(new Intent(this, HourseBDActivity.class));
			break;
		case R.id.slide_bbgx:
			// The manual check needs a connection; its dialog is built once, reused and cannot be
			// cancelled, and updateBrocast closes it.
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
			} else {

				if (update_pd == null) {
					update_pd = new ProgressDialog(this);
					update_pd.setCancelable(false);
					update_pd.setCanceledOnTouchOutside(false);
					update_pd.setMessage(getText(R.string.update_progressdialog));
				}
				update_pd.show();
				// IS_AUTOMATIC_UPDATE false makes updateBrocast report "no new version" as well.
				startService(new Intent(this, UpdateServiceFIR.class).putExtra(
						UpdateServiceFIR.IS_AUTOMATIC_UPDATE, false));
			}
			break;
		case R.id.slide_exit:
			startActivityForResult(new Intent(this, ExitActivity.class), EXIT);
			break;
		case R.id.sy:
			index = 0;
			tab();
			break;
		case R.id.aj:
			index = 1;
			tab();
			break;
		case R.id.ssp:
			startActivity(new Intent(this, SSPPicSelectActivity.class));
			break;
		case R.id.lh:
			index = 2;
			tab();
			break;
		case R.id.lt:
			index = 3;
			tab();
			break;
		case R.id.title_menu:
			// The menu button toggles the slide menu between its two screens.
			if (slideMenu.isMainScreenShowing()) {
				slideMenu.openMenu();
			}
			else {
				slideMenu.closeMenu();
			}
			break;
		case R.id.title_txt:
			enable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the current fragment and shows the chosen one, adding it first if needed. Example:
	 * from 0 to 2 hides mainFragment, adds sqWebFragment the first time and shows it. Choosing the
	 * current tab skips the transaction but still sets the cart and chat visibility and the tab
	 * states.
	 */
	private void tab() {

		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Tab 2 shows the cart and hides chat; every other tab does the reverse.
		if (index == 2) {
			car.setVisibility(View.VISIBLE);
			chat_container.setVisibility(View.GONE);
		}
		else {
			car.setVisibility(View.GONE);
			chat_container.setVisibility(View.VISIBLE);
		}
		textViews[currentTabIndex].setSelected(false);
		textViews[index].setSelected(true);
		// Recorded last, because the lines above still need the old index to clear its state.
		currentTabIndex = index;
	}

	public void setScrollTop(ScrollTop mscrollTop) {
		this.scrolltop = mscrollTop;
	}

	/**
	 * Callback type held in scrolltop.
	 */
	public interface ScrollTop {
		public void onScrollTop();
	}

	/**
	 * Required by ScrollShow and left empty.
	 */
	@Override
	public void scrollshow(boolean flag) {
	}

	/**
	 * Handles update check results. A found update stops lower-priority receivers and passes the
	 * must-update flag and update data to UpdateActivity. With no update, a toast shows only for
	 * manual checks.
	 */
	class updateBrocast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (update_pd != null) {
				update_pd.dismiss();
			}
			Intent i = new Intent(context, UpdateActivity.class);

			boolean isAutomatic = intent.getBooleanExtra(
					UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true);

			if (intent.getBooleanExtra(UpdateServiceFIR.UPDATE_FLAG, false)) {
				abortBroadcast();
				i.putExtra(UpdateServiceFIR.IS_MUST_UPDATE,
						intent.getBooleanExtra(UpdateServiceFIR.IS_MUST_UPDATE,
								false));
				i.putExtra(UpdateServiceFIR.UPDATE_FLAG, true);
				i.putExtra(UpdateServiceFIR.UPDATE,
						intent.getSerializableExtra(UpdateServiceFIR.UPDATE));
				startActivity(i);
			} else if (!isAutomatic) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "未检测到新版本",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.logger("main", requestCode + "  " + requestCode);
		switch (requestCode) {
		case 0:
			// On success the list is rebuilt and the returned village, matched by Id, becomes
			// current. The stored value is the returned item itself, not the list entry.
			if (resultCode == RESULT_OK) {
				initVillage();
				VillageColumns item = data
						.getParcelableExtra("UID");

				for (int i = 0; i < lists_xq.size(); i++) {
					VillageColumns temp = lists_xq.get(i);
					if (temp.Id == item.Id) {
						MyApplication.villageColumns = lists_xq.get(i);
						title_text.setText(MyApplication.villageColumns.VName);
						xqjlAdapter.setSelected(i);
						MyApplication.villageColumns = item;
						// Broadcasts the change so bVillageChange reports, stamps and saves it,
						// and also calls the listeners directly.
						sendBroadcast(new Intent(VillageChange));
						if (villageChange != null) {
							villageChange.onVillageChange(item);
						}
						if(villageChange1!=null){
							villageChange1.onVillageChange(item);
						}
						if(villageChange2!=null){
							villageChange2.onVillageChange(item);
						}
					}
				}
			}
			else {
				// A canceled first-run pick with no village leaves nothing to show, so the
				// activity closes.
				if (lists_xq == null || lists_xq.size() < 1) {
					finish();
				}
			}

			break;
		case AVATAR:
			if (resultCode == RESULT_OK) {
				// Three checks in a row (no intent, no extras, no "data" bitmap) each end with the
				// same missing-info toast.
				if (data == null) {
					Toast.makeText(this, "头像信息缺失", Toast.LENGTH_SHORT).show();
					break;
				}
				Bundle extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(this, "头像信息缺失", Toast.LENGTH_SHORT).show();
					break;
				}
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					Toast.makeText(this, "头像信息缺失", Toast.LENGTH_SHORT).show();
					break;
				}
				// The new avatar is shown before it is saved or uploaded.
				MyApplication.avatar = photo;
				if (MyApplication.avatar != null) {

					slide_avatar.setImageBitmap(MyApplication.avatar);
					if (avatarChange != null)
						avatarChange.AvatarChange(MyApplication.avatar);
				}

				File f = FileUtil.saveBitmap(photo, FileUtil.PICPATH
						+ "avatar");
				if (f != null) {
					// Marked as not uploaded before the upload starts, so an upload that never
					// finishes is retried by setData on the next start.
					editor.putBoolean("AVATAR_UPLOAD_SUCCESS", false);
					editor.putString("Avatar", f.getAbsolutePath());
					editor.commit();
					// With a connection, the non-cancelable dialog shows and upload with flag true
					// reports the result by toast; without one, the file stays marked for retry.
					if (Utils.isConnected()) {
						if (upload_pd == null) {
							upload_pd = new ProgressDialog(this);
							upload_pd.setCancelable(false);
							upload_pd.setCanceledOnTouchOutside(false);
							upload_pd.setMessage("头像上传中");
						}
						upload_pd.show();
						upload(f, true);
					}
					else
						Toast.makeText(this, "网络无连接，头像无法上传",
								Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, "头像信息缺失", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case EXIT:
			if (resultCode == RESULT_OK) {
				// Clears the session, brings up the login screen on top of the task, then closes
				// this screen.
				MyApplication.user = null;
				MyApplication.avatar = null;
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Utils.logger("exit", "exit");
		// Frees the image cache before the base teardown.
		if (loader != null) {
			loader.clearCache();
		}
		super.onDestroy();
		// Each receiver is released in its own try, because unregistering one that was never
		// registered, for example when setData did not run, throws IllegalArgumentException and
		// would otherwise skip the rest.
		if (updateBrocast_2 != null)
			try {
				unregisterReceiver(updateBrocast_2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (bVillageChange != null)
			try {
				unregisterReceiver(bVillageChange);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			unregisterReceiver(RZBroad);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		
		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Uploads the avatar with the user id and type "1". The listener is set on the shared
	 * UploadUtil before uploadFile, so each call replaces the last one's listener. The flag
	 * decides whether toasts are shown.
	 */
	private void upload(final File f, final boolean flag) {
		if (f != null) {
			final UploadUtil uploadUtil = UploadUtil.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			params.put("useryid", YID);
			params.put("uploadtype", "1");
			uploadUtil
					.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

						@Override
						public void onUploadProcess(int uploadSize) {
						}

						@Override
						public void onUploadDone(int responseCode, String message) {

							switch (responseCode) {
							// Code 1 with a non-negative id in message is a success, and the file
							// is renamed to that id. Example: "4821" moves the file to
							// PICPATH/4821 and saves that path and AvatarId "4821".
							case 1:
								Integer i = Integer.parseInt(message);
								if (i >= 0) {
									editor.putBoolean("AVATAR_UPLOAD_SUCCESS",
											true);
									File f1 = new File(FileUtil.PICPATH,
											message);
									// If the rename fails, the old path is kept with the new
									// AvatarId, and the upload still counts as a success.
									if (f.renameTo(f1)) {
										editor.putString("Avatar",
												f1.getAbsolutePath());
										editor.putString("AvatarId", message);
										editor.commit();
										// Dialog and toast work is posted with runOnUiThread so it
										// runs on the main thread whichever thread delivers the
										// callback.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (upload_pd != null)
													upload_pd.dismiss();
												if (flag)
													showToast("头像更换成功");
											}
										});
									}
									else {
										editor.putString("Avatar",
												f.getAbsolutePath());
										editor.putString("AvatarId", message);
										editor.commit();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (upload_pd != null)
													upload_pd.dismiss();
												if (flag)
													showToast("头像更换成功");
											}
										});
									}
								}
								else {
									// A negative id keeps the file and leaves the upload marked as
									// failed, so setData tries again later.
									editor.putString("Avatar",
											f.getAbsolutePath());
									editor.putBoolean("AVATAR_UPLOAD_SUCCESS",
											false);
									editor.commit();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (upload_pd != null)
												upload_pd.dismiss();
											if (flag)
												showToast("头像上传失败");
										}
									});
								}
								break;
							default:
								// Any response code other than 1 is a failure handled the same
								// way.
								editor.putString("Avatar", f.getAbsolutePath());
								editor.putBoolean("AVATAR_UPLOAD_SUCCESS",
										false);
								editor.commit();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (upload_pd != null)
											upload_pd.dismiss();
										if (flag)
											showToast("头像上传失败");
									}
								});
								break;
							}
						}

						@Override
						public void initUpload(int fileSize) {
						}
					});
			// The upload name is the file name plus ".jpg", for example "avatar.jpg".
			uploadUtil.uploadFile(f.getAbsolutePath(), f.getName() + ".jpg",
					IpUtil.YH_API + "/Common/SaveImageFile.ashx", params);
		}
	}

	/**
	 * Mails a saved crash log as an attachment, adding phone, YID and login name when a user is
	 * known. Sending runs on a background thread and only with a connection. The log is deleted
	 * only after a successful send, so a failed send is retried on the next init.
	 */
	private void sendCrash() {

		final File file = new File(CrashHandler.getFilePath()
				+ CrashHandler.fileName);

		if (!file.exists()) {
			Utils.logger("文件不存在", "文件不存在");
		}
		else {

			String content = "门口儿错误报告\n";
			if (MyApplication.user != null) {

				if (MyApplication.user.phone != null) {
					content += "电话：" + MyApplication.user.phone;
				}

				content += "\nYID：" + YID;

				if (MyApplication.user.login_name != null) {
					content += "\n姓名：" + MyApplication.user.login_name;
				}
			}

			final SendMail2 mail = new SendMail2();

			mail.setAddress("crash-report@mail.example", "crash-report@mail.example", "门口儿Android"
					+ Utils.getNowVersionName(this) + "错误报告", content);
			mail.setAffix(CrashHandler.getFilePath() + CrashHandler.fileName,
					"crashlog.txt");
			if (Utils.isConnected())
				new Thread(new Runnable() {

					@Override
					public void run() {
						Utils.logger("run", "");
						if (mail.send("smtp.126.com", "crash-report@mail.example",
								"YOUR_SMTP_PASSWORD")) {

							Utils.logger("send chengg gong", "");

							if (file != null) {
								file.delete();
								Utils.logger("wenjinashanchu", "");
							}
						}
						else {
							Utils.logger("log", "发送失败");
						}
					}
				}).start();
			Utils.logger("wang mei lian", "");
		}
	}

	/**
	 * Callback for a change of current village; the activity holds three separate slots of this
	 * type.
	 */
	public interface VillageChange {
		public void onVillageChange(VillageColumns v);
	}

	/**
	 * Each slot holds one listener, and its setter replaces whatever was there.
	 */
	VillageChange villageChange;

	VillageChange villageChange1;
	
	VillageChange villageChange2;

	public void setOnVillageChange(VillageChange v) {
		this.villageChange = v;
	}
	public void setOnvillageChange1(VillageChange v){
		this.villageChange1=v;
	}
	public void setOnvillageChange2(VillageChange v){
		this.villageChange2=v;
	}

	/**
	 * Callback for a new avatar bitmap, from the picker, a local file or a download.
	 */
	public interface AvatarChange {
		public void AvatarChange(Bitmap b);
	}

	AvatarChange avatarChange;

	public void setAvatarChange(AvatarChange a) {
		this.avatarChange = a;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onActivityStarted in onResume so the push manager sees this screen's pause
		// and resume.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge and name on each return, since a chat, comment or like counter may
		// have changed while the screen was in the background.
		updateUnread();
		name.setText(shared.getString("LoginName", ""));
		
		EMChatManager.getInstance().activityResumed();
		
		XGPushManager.onActivityStarted(this);
	}

	/**
	 * 更新未读消息
	 */
	private void updateUnread(){
		// Badge total is chat unread plus the stored comment and like counters. Example: 2 + 1 + 0
		// shows "3", and a total of 0 hides the badge.
		int unread_ = EMChatManager.getInstance().getUnreadMsgsCount() + shared.getInt("COMMENT_UNREAD", 0) + shared.getInt("ZAN_UNREAD", 0);
		if(unread!=null){
			unread.setText(unread_+"");
			if(unread_>0)
				unread.setVisibility(View.VISIBLE);
			else unread.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// Logs out before showing anything, so the session ends even if the dialog cannot be
		// shown. The dialog cannot be cancelled; OK closes this screen and opens login.
		isConflictDialogShow = true;
		DemoApplication.getInstance().logout(null);

		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);

				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e("main", "---------color conflictBuilder error" + e.getMessage());
			}

		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved with the state so a rebuilt activity can tell that the conflict dialog was shown.
		outState.putBoolean("isConflict", isConflict);
		super.onSaveInstanceState(outState);
	}

    private NewMessageBroadcastReceiver msgReceiver;

	
    /**
     * Handles new chat messages. The badge updates for every message. A message for the chat that
     * is open is left unaborted for lower-priority receivers; any other message is aborted and
     * becomes a notification.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnread();
        	String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            final EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            // 仅处理不属于当前聊天界面的消息
            if (ChatActivity.activityInstance == null
                    || (message.getChatType() == ChatType.GroupChat
                            ? !message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())
                            : !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
            	abortBroadcast();
            	if(dao.userIsExists(from)){
                    notifyNewMessage(message);
            	}else {
                	// An unknown sender's profile is fetched first so the notification can use it;
                	// unlike setBlackList, no username is set on the entity.
                	final String yid = from;
    				new Thread(new Runnable() {

    					@Override
    					public void run() {
    						// Makes the notification fire exactly once: after the profile is
    						// saved, or at the end when the fetch failed or returned no data.
    						boolean notified = false;
    						try {
    							String result = siteInterface.getUserInfo(yid);
    							Log.e("mainactivity", "main");
    							JSONObject jsonObject1 = new JSONObject(result);
    							int code = jsonObject1.optInt("code");
    							if (code == 0) {
    								String data = jsonObject1.optString("data");
    								if (!data.equals("")) {
    									JSONObject jsonObject2 = new JSONObject(
    											data);
    									UserEntity userEntity = new UserEntity();
    									int userId = jsonObject2.optInt("Id");
    									userEntity.setUserId(userId);
    									String yId = jsonObject2
    											.optString("YId");
    									userEntity.setyId(yId);
    									String userName = jsonObject2
    											.optString("LoginName");
    									userEntity.setLoginName(userName);
    									String phone = jsonObject2
    											.optString("Phone");
    									userEntity.setPhoneNumber(phone);
    									String password = jsonObject2
    											.optString("PassWord");
    									userEntity.setPassword(password);
    									userEntity.setEmail(jsonObject2
    											.optString("Email"));
    									int headId = jsonObject2
    											.optInt("Avatar");
    									String headMediaId = String
    											.valueOf(headId);
    									userEntity.setHeadImage(headMediaId);
    									boolean isExists = dao
    											.userIsExists(yid);
    									if (!isExists) {
    										dao.saveConservationUser(userEntity);
    									} else {
    										dao.updateConservationUser(yid,
    												userEntity);
    									}
    									notified = true;
    									runOnUiThread(new Runnable() {
    										public void run() {
    											notifyNewMessage(message);
    										}
    		            				});
    								}
    							}
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    						if (!notified) {
    							runOnUiThread(new Runnable() {
    								public void run() {
    									notifyNewMessage(message);
    								}
    							});
    						}
    					}
    				}).start();
            	}
            }
        }
    }
    
    /**
     * Marks an acked message unless it belongs to the single chat with that sender that is open
     * right now; the broadcast is aborted in every case.
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null && (ChatActivity.activityInstance == null
                		|| msg.getChatType() != ChatType.Chat
                        || !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {

                    msg.isAcked = true;
                }
            }

        }
    };
    
    /**
	 * 透传消息BroadcastReceiver
	 */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

        // Handles command messages: "cmdAction" stores a sender profile, and "ZAN_UNREAD" or
        // "COMMENT_UNREAD" bump a stored counter, post a notification and refresh the badge. Other
        // actions are only logged.
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            EMLog.d("main","收到透传消息");
            //获取cmd message对象
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = intent.getParcelableExtra("message");
            //获取消息body
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            final String action = cmdMsgBody.action;//获取自定义action
            
            if(action.equals("cmdAction")){
            	try {
            		// A missing attribute makes getStringAttribute throw EaseMobException, and
            		// then no profile is saved.
            		String yid = message.getStringAttribute("yid");
            		String nickName = message.getStringAttribute("nickName");
            		String avatar = message.getStringAttribute("avatar");
            		UserEntity userEntity = new UserEntity();
            		userEntity.setyId(yid);
            		userEntity.setLoginName(nickName);
            		userEntity.setHeadImage(avatar);
            		
            		boolean isExists = dao.userIsExists(yid);
                	if(!isExists){
                		dao.saveConservationUser(userEntity);
                	}else {
                		dao.updateConservationUser(yid, userEntity);
                	}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
            	
            }else if (action.equals("ZAN_UNREAD")) {
            	int ZAN_UNREAD_INT = shared.getInt("ZAN_UNREAD", 0);
            	ZAN_UNREAD_INT ++;
            	editor.putInt("ZAN_UNREAD", ZAN_UNREAD_INT);
            	editor.commit();
            	
            	EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
                Notification notification = null;
                String ticker = "有人赞了你";
                // Lights are always on, and sound and vibration follow the chat options. Example:
                // sound on and vibrate off gives DEFAULT_LIGHTS | DEFAULT_SOUND.
                int defaults = Notification.DEFAULT_LIGHTS;
                if(chatOptions.getNoticedBySound()){
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if(chatOptions.getNoticedByVibrate()){
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                Intent iz = new Intent(MainActivity.this, ZanActivity.class);
                // Both notification intents use request code 0 but point at different activities,
                // so they remain separate PendingIntents.
                PendingIntent intentz = PendingIntent.getActivity(MainActivity.this, 0,
                		iz, PendingIntent.FLAG_UPDATE_CURRENT);
                // 创建 一个NotificationCompat.Builer对象
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(intentz).setContentText(ticker).setContentTitle(getResources().getString(R.string.app_name));
                mBuilder.setDefaults(defaults);
                mBuilder.setTicker(ticker);
                notification = mBuilder.build();
                // Id 12 is shared by every like notification, so a new one replaces the last;
                // comments use 13, so the two kinds can show side by side.
                notificationManager.notify(12, notification);
                
                updateUnread();
			}else if (action.equals("COMMENT_UNREAD")) {
				int COMMENT_UNREAD_INT = shared.getInt("COMMENT_UNREAD", 0);
				COMMENT_UNREAD_INT ++;
				editor.putInt("COMMENT_UNREAD", COMMENT_UNREAD_INT);
            	editor.commit();
            	
				EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
                Notification notification = null;
                String ticker = "您有新的评论";
                int defaults = Notification.DEFAULT_LIGHTS;
                if(chatOptions.getNoticedBySound()){
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if(chatOptions.getNoticedByVibrate()){
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                Intent iz = new Intent(MainActivity.this, CommentActivity.class);
                PendingIntent intentz = PendingIntent.getActivity(MainActivity.this, 0,
                		iz, PendingIntent.FLAG_UPDATE_CURRENT);
                // 创建 一个NotificationCompat.Builer对象
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(intentz).setContentText(ticker).setContentTitle(getResources().getString(R.string.app_name));
                mBuilder.setDefaults(defaults);
                mBuilder.setTicker(ticker);
                notification = mBuilder.build();
                // Same steps as likes but for comments, opening CommentActivity.
                notificationManager.notify(13, notification);
                updateUnread();
				
			}
            EMLog.d("Main", String.format("透传消息：action:%s,message:%s",action,message.toString()));
        }
    };
    
}

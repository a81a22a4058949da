/*
 * Opens a customer-service chat page in a WebView for the logged-in user and asks for confirmation
 * before ending the session. init reads the chat server address and team code from the intent.
 * initWeight checks that a login name and a phone are available, builds the chat URL from them and
 * an avatar link, and loads it. The Back key and the back button both open a full-screen confirm
 * popup; confirming calls IpUtil.exitKF on a worker thread and then closes the screen, while
 * cancelling just dismisses the popup.
 */
package cn.callatro.jmk.activity.wuye;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class KeFuWebActivity extends BaseActivity implements View.OnClickListener {
	private String systemFlag;
	private String serviceTeamCode;
	private PopupWindow popupWindow;
	private View popView;
	WebView webView;
	public static final int EXIT = 2;

	@Override
	protected void init() {
		// systemFlag comes from resources, serviceTeamCode from the "Id" extra and the server base
		// from the "URL" extra; all three are reused when the session ends.
		systemFlag = getResources().getString(R.string.systemFlag);
		serviceTeamCode = getIntent().getStringExtra("Id");
		url = getIntent().getStringExtra("URL");
	}
	String url;
	String loginName;
	@SuppressWarnings("deprecation")
	@Override
	protected void initWeight() {
		// The in-memory user's name wins, with the stored "LoginName" preference as fallback; an
		// empty result closes the screen before any layout is set.
		if (MyApplication.user!=null&&MyApplication.user.login_name!=null) {
			loginName = MyApplication.user.login_name;
		}else{
			loginName = SharedPreferencesUtils.getSharedPreferences(this).getString("LoginName", "");
		}
		if(TextUtils.isEmpty(loginName)){
			finish();
			return;
		}
		String phone = SharedPreferencesUtils.getSharedPreferences(this).getString("Phone", "");
		if(TextUtils.isEmpty(phone)){
			finish();
			return;
		}
		setContentView(R.layout.activity_kefu);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		// A focusable full-screen popup with a transparent background, so it covers the page and
		// takes touches while shown.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		
		((TextView) popView.findViewById(R.id.text)).setText("确认要结束会话？");
		webView = (WebView) findViewById(R.id.webview);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("联系客服");
		setWebView(webView);
		String avatar;
		String mediaid = SharedPreferencesUtils.getSharedPreferences(this).getString("AvatarId", "");
		// Uses the stored avatar image when an AvatarId is saved, otherwise the chat server's
		// default picture.
		if(!TextUtils.isEmpty(mediaid)){
			avatar = IpUtil.YH_API+"/Common/ImgLoad.ashx?mediaid="+mediaid;
		}else{
			avatar = url+"/kefu/pages/customer/images/default_avatar.jpg";
		}
		Utils.logger("avatar",avatar);
		// userId and userPassword both carry YID.
		webView.loadUrl(url + "/kefu/imClient_contact.action" + "?systemFlag=" + systemFlag + "&serviceTeamCode=" + serviceTeamCode + "&userId=" + YID + "&userPassword=" + YID 
				+ "&nickName=" + Uri.encode(loginName) + "&mobile=" + phone+"&faceUrl="+avatar);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Utils.logger("url", url);
				loadingStart();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingStop();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this same WebView rather than outside the app, so each
				// navigation also fires the loading callbacks.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is hidden, Back opens it instead of leaving; while it is showing, the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !popupWindow.isShowing()) {
			enable(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The progress dialog stays up while exitKF runs on a worker thread; afterwards the UI
			// thread dismisses the dialog and popup and finishes.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在结束会话...");
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					IpUtil.exitKF(url, systemFlag, serviceTeamCode, YID);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
							popupWindow.dismiss();
							finish();
						}
					});
				}
			}).start();
			break;
		case R.id.back:
			enable(false);
			break;
		case R.id.cancel:
			enable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * true hides the confirm popup; false shows it centred over the R.id.parent view.
	 */
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
		}
	}
}

/*
 * Hosts a WebView that opens the URL passed as "Url". When "CAR" is set, it also shows a button
 * that loads a cart page built for YID. The WebViewClient takes every navigation: tel links open
 * the dialer, one home API URL closes the screen, mqqwpa links go to an external app, and all
 * other links load in place with HXID rewritten. The page's file pickers start a content chooser,
 * and onActivityResult answers whichever stored callback is pending. The on-screen back button and
 * the back key both step back through page history before closing.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;

import java.io.File;

public class WebActivity extends BaseActivity {

	public static final String TITLE = "TITLE";
	public static final String CAR = "CAR";
	/**
	 * The %s is filled with YID by String.format in the cart button's click listener.
	 */
	public static final String CAR_URL = IpUtil.SHANGQUAN_URL + "/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/shoppingCart.html?HXID=%s&agentId=1";
	private TextView title;
	private WebView webview;
	String url;
	ProgressBar progress;
	/**
	 * Taken from the "LOADING" extra, default true; it decides only whether loadingStart runs at
	 * page start, while loadingStop always runs at page finish.
	 */
	boolean isLoading = true;
	private ImageView car;

	@Override
	protected void init() {
		url = getIntent().getStringExtra("Url");
		// Without a "Url" extra the activity finishes; otherwise the loading flag is read.
		if (url == null) {
			finish();
		} else {
			isLoading = getIntent().getBooleanExtra("LOADING", true);
		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_web);
		// The logic is inverted: TITLE set to true hides the title bar, and a missing TITLE extra
		// shows it.
		findViewById(R.id.web_title).setVisibility(getIntent().getBooleanExtra(TITLE, false) ? View.GONE : View.VISIBLE);
		car = (ImageView) findViewById(R.id.car);
		webview = (WebView) findViewById(R.id.web);
		progress = (ProgressBar) findViewById(R.id.progress);
		title = (TextView) findViewById(R.id.title_name);
		setWebView(webview);
		webview.setWebChromeClient(new WebChromeClient() {
			// Older WebViews call these overloads by signature, which is why they carry no
			// @Override. All three keep the single-Uri callback and open the same chooser for any
			// file type.
			public void openFileChooser(
					ValueCallback<Uri> filePathCallback) {
				mFilePathCallback4 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "请选择文件"), REQUEST_FILE_PICKER);
			}

			public void openFileChooser(ValueCallback filePathCallback,
					String acceptType) {
				mFilePathCallback4 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "请选择文件"), REQUEST_FILE_PICKER);
			}

			public void openFileChooser(ValueCallback<Uri> filePathCallback,
					String acceptType, String capture) {
				mFilePathCallback4 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "请选择文件"), REQUEST_FILE_PICKER);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// The callback expects a Uri array. Returning true tells WebView that the app will
				// answer the callback itself.
				mFilePathCallback5 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "请选择"), REQUEST_FILE_PICKER);
				return true;
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Utils.logger("url", url);

				WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
				Utils.logger("urll, start", mWebBackForwardList.getSize() + "");
				super.onPageStarted(view, url, favicon);
				if (url.contains("?")) {
					url = url + "&";
				} else {
					url = url + "?";
				}
				if (MyApplication.user != null && MyApplication.user.ticket != null) {
					url = url + "ticket=***&ran=" + System.currentTimeMillis();
				}

				if (isLoading) {
					loadingStart();
				}
				Utils.logger("url", url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
				Utils.logger("urll, finish", mWebBackForwardList.getSize() + "");
				super.onPageFinished(view, url);
				loadingStop();

				 // The title is copied only when it is non-empty and does not start with "http",
				 // so a bare URL never replaces the header text.
				 if (title != null && !TextUtils.isEmpty(webview.getTitle()) && !webview.getTitle().startsWith("http")) {
					title.setText(webview.getTitle());
				}

				// 请求焦点，以便弹出输入法
				webview.requestFocus();
				webview.requestFocusFromTouch();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Utils.logger("urll, over ", url);
				 // Offline, nothing is loaded and a toast is shown; returning true below keeps the
				 // WebView on its current page.
				 if (!Utils.isConnected()) {
					 runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(WebActivity.this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
						}
					});
				} else if (url.startsWith("tel")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else
					if (url.equals(IpUtil.SQ_API + "/api/Home/Index")) {
						finish();
					} else if (url.startsWith("mqqwpa")) {
						// openqq
						try {
							// Handed to whatever app handles the scheme; if none does, the thrown
							// exception becomes a toast.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("无法处理该请求");
						}

					} else {
						// Example: ".../a.html?HXID=1234&x=1" with YID 987 loads
						// ".../a.html?HXID=987&x=1". Any URL without "HXID=1234" loads unchanged.
						view.loadUrl(url.replaceAll("HXID=1234", "HXID=" + YID));
					}
				// Returning true for every URL means the WebView never navigates on its own; each
				// load goes through the branches above.
				return true;
			}

		});

		// The cart button is made visible only when the "CAR" extra is true.
		if (getIntent().getBooleanExtra("CAR", false) && !TextUtils.isEmpty(CAR_URL)) {
			car.setVisibility(View.VISIBLE);
		}

		car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.loadUrl(String.format(CAR_URL, YID));
			}
		});

		webview.loadUrl(url);
	}

	/**
	 * All four chooser paths share this request code; onActivityResult tells them apart by which
	 * callback field is non-null.
	 */
	private static final int REQUEST_FILE_PICKER = 111111;
	private ValueCallback<Uri> mFilePathCallback4;
	private ValueCallback<Uri[]> mFilePathCallback5;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_FILE_PICKER) {
			if (null != mFilePathCallback4) {
				// A cancelled pick, or no returned intent, gives null. Null is still delivered, so
				// the page's pending file request is completed.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				if (null != result) {
					String filePath = getPathFromUri(result);
					// A content URI becomes a file URI when MediaStore yields a path; otherwise
					// the original URI is passed on.
					Uri uri = filePath == null ? result : Uri.fromFile(new File(filePath));
					mFilePathCallback4.onReceiveValue(uri);
				} else {
					mFilePathCallback4.onReceiveValue(null);
				}
			}
			if (null != mFilePathCallback5) {
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				if (null != result) {
					String filePath = getPathFromUri(result);
					Uri uri = filePath == null ? result : Uri.fromFile(new File(filePath));
					mFilePathCallback5.onReceiveValue(new Uri[]{uri});
				} else {
					mFilePathCallback5.onReceiveValue(null);
				}
			}
			// Both are cleared after answering, so a later result cannot reach a callback that was
			// already used.
			mFilePathCallback4 = null;
			mFilePathCallback5 = null;
		}
	}

	/**
	 * 获取真实路径
	 */
	public String getPathFromUri(Uri uri) {
		// Reads the MediaStore DATA column from the URI. It returns null if there is no cursor, no
		// such column, or no first row. managedQuery ties the cursor to the activity's lifecycle.
		String[] proj = {MediaStore.Images.Media.DATA};
		@SuppressWarnings("deprecation")
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		if (actualimagecursor == null) {
			return null;
		}
		int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
			return null;
		}
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back arrow follows page history first and closes the screen only at
				// the first page.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 重写onKeyDown，手机点击返回时，如果可以返回则返回上一页，否则交给父类处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyDown = false;
		// Other keys, and back with no page history, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			isOnKeyDown = true;
		} else {
			isOnKeyDown = super.onKeyDown(keyCode, event);
		}
		return isOnKeyDown;
	}

}

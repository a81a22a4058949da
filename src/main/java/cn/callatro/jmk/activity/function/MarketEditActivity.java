/*
 * Collects a market post's text, phone and picked pictures, uploads every picture from a
 * background thread, then sends the post with the returned media ids. Bimp is static state shared
 * with the picker and PhotoActivity: bmp holds the decoded bitmaps and drr their paths, and
 * onDestroy empties both. upNum counts the uploads still pending. Each successful callback appends
 * its id to medias under uploadLock. A failure clears containue, so a later finishing upload does
 * not send.
 */
package cn.callatro.jmk.activity.function;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.PhotoActivity;
import cn.callatro.jmk.activity.ssp.SSPPicSelectActivity;
import cn.callatro.jmk.adapter.PicEditGridAdapter;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.FileUtil;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.UploadUtilBitmap;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyGridView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor for a new second-hand market post of the type passed as "UID": content, contact phone
 * (shown to others when "visi" is ticked) and up to 6 pictures from the shared Bimp lists. The
 * pictures are uploaded first; the last upload to finish sends the post through SQIpUtil.MARKETTJ.
 */
public class MarketEditActivity extends BaseActivity implements View.OnClickListener {
	private PopupWindow popupWindow;
	private View popView;
	private MyGridView pic;
	/**
	 * Number of pictures already picked, passed to the picker as pic_num and refreshed from
	 * Bimp.drr.size() on every resume.
	 */
	private int pic_num;
	private EditText content, tel;
	private CheckBox visi;
	private SSPTypeColumns columns;
	private PicEditGridAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Uploads still outstanding; set to Bimp.bmp.size() before the uploads start and decremented
	 * only under uploadLock.
	 */
	private int upNum;
	/**
	 * Ids of uploaded pictures, each wrapped in bars in finish order: ids 12 and 15 give |12||15|.
	 */
	private String medias;
	private final Object uploadLock = new Object();
	private String contentString, phone;
	private int isShowPhone;
	/**
	 * Cleared by fail(); an upload that finishes after a failure then skips send().
	 */
	private boolean containue = true;
	UploadUtilBitmap uploadUtil;

	@Override
	protected void init() {
		uploadUtil = UploadUtilBitmap.getInstance();
		columns = getIntent().getParcelableExtra("UID");
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_market_edit);
		content = (EditText) findViewById(R.id.content);
		tel = (EditText) findViewById(R.id.tel);
		visi = (CheckBox) findViewById(R.id.visi);
		pic = (MyGridView) findViewById(R.id.pic);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		((TextView) popView.findViewById(R.id.text)).setText("确认要放弃编辑？");
		if (columns != null && !TextUtils.isEmpty(columns.ShowName)) {
			((TextView) findViewById(R.id.title_name)).setText(columns.ShowName);
		} else {
			((TextView) findViewById(R.id.title_name)).setText("二手市场");
		}
		progress = new ProgressDialog(this);
		progress.setMessage("信息发布中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pic_num = getIntent().getIntExtra("pic_num", 0);
		adapter = new PicEditGridAdapter(this);
		// pic is assigned in initWeight, so super.onCreate must have built the views before this
		// runs.
		adapter.update();
		pic.setSelector(new ColorDrawable(0));
		pic.setAdapter(adapter);
		pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last picture, at index Bimp.bmp.size(), opens the picker; any
				// other cell opens that picture in PhotoActivity.
				if (position == Bimp.bmp.size()) {
					Intent intent = new Intent(MarketEditActivity.this, SSPPicSelectActivity.class);
					intent.putExtra("pic_num", pic_num);
					if (columns != null) {
						intent.putExtra("UID", columns);
					}
					startActivity(intent);
				} else {
					startActivity(new Intent(MarketEditActivity.this, PhotoActivity.class)
							.putExtra("ID", position));
				}
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		// The phone field is prefilled from the logged-in user when known; the user can still
		// change or clear it.
		if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.phone)) {
			tel.setText(MyApplication.user.phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ssp_bottom:
			contentString = content.getText().toString();
			// An empty phone passes validation; send() then falls back to the user's own phone.
			phone = tel.getText().toString();
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(phone) && !Utils.isMobileNO(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (!Utils.isConnected()) {
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
			} else if (Bimp.bmp.size() < Bimp.drr.size()) {
				// Fewer bitmaps than paths means some pictures are still being decoded, so sending
				// now would leave them out.
				Toast.makeText(this, "图片加载中，请稍候", Toast.LENGTH_SHORT).show();
			} else if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid)
					&& MyApplication.villageColumns != null) {
				// Reached only with a logged-in user who has a yid and a chosen village; without
				// them the last branch starts LoginService and shows a network toast.
				isShowPhone = visi.isChecked() ? 1 : 0;
				containue = true;
				progress.show();
				// Set before the thread starts, so upload callbacks never count down from an old
				// value.
				upNum = Bimp.bmp.size();
				medias = "";
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With no pictures the post is sent straight away with an empty medias.
						if (upNum <= 0) {
							send();
						} else {
							for (Bitmap b : Bimp.bmp) {
								uploadBitmap(b);
							}
						}
					}
				}).start();
			} else {
				startService(new Intent(this, LoginService.class));
				Toast.makeText(this, R.string.net_not_good, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ok:
			popupWindow.dismiss();
			finish();
			break;
		case R.id.back:
			enable(false);
			break;
		case R.id.cancel:
			enable(true);
			break;
		}
	}

	private void send() {
		if (columns == null) {
			fail();
			return;
		}
		// Empty means the user left the field blank; the account phone is sent instead.
		if (TextUtils.isEmpty(phone)) {
			phone = MyApplication.user.phone;
		}
		Utils.logger("market medias", medias);
		// Any result of 0 or more is taken as success; the toast text depends on whether IsReview
		// is 1.
		if (SQIpUtil.MARKETTJ(YID, MyApplication.villageColumns.Id, contentString, phone,
				isShowPhone, columns.Id, medias) >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MarketEditActivity.this, columns.IsReview == 1
							? R.string.ssp_send_review : R.string.ssp_send_success,
							Toast.LENGTH_SHORT).show();
					progress.dismiss();
					finish();
				}
			});
		} else {
			fail();
		}
	}

	private void fail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				containue = false;
				progress.dismiss();
				Toast.makeText(MarketEditActivity.this, R.string.ssp_send_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("useryid", YID);
		params.put("uploadtype", "2");
		// The listener on the shared UploadUtilBitmap instance is replaced before each upload, and
		// every listener set here does the same work.
		uploadUtil.setOnUploadProcessListener(new UploadUtilBitmap.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// A response code of 1 with a non-negative numeric message gives a stored picture
				// id; any other reply, such as -1, counts as failure.
				if (responseCode == 1 && Integer.parseInt(message) >= 0) {
					synchronized (uploadLock) {
						// Appending and decrementing under one lock keeps two callbacks from both
						// seeing upNum reach zero.
						medias += "|" + message + "|";
						upNum--;
						if (upNum == 0) {
							// send() runs on its own thread, so the upload callback can return.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (containue) {
										send();
									}
								}
							}).start();
						}
					}
				} else {
					fail();
				}
			}
		});
		uploadUtil.uploadFile(bitmap, "123.jpg", IpUtil.SQ_API + "/Common/SaveImageFile.ashx",
				params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first shows the discard popup; with the popup open, back goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !popupWindow.isShowing()) {
			enable(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onRestart() {
		// After returning from the picker or PhotoActivity, the grid reloads from Bimp to show
		// added or removed pictures.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		pic_num = Bimp.drr.size();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pic_num = intent.getIntExtra("pic_num", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		// Leaving the editor also empties the shared picture lists and deletes the picture cache
		// folder.
		FileUtil.deleteDir(new File(FileUtil.CACHEPATH));
	}
}

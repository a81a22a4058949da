/*
 * Collects a complaint's text, contact name, phone and picked photos, uploads each photo to the BX
 * server, then submits the complaint with the returned paths. The photo lists live in the static
 * Bimp state shared with WYPicSelectActivity and PhotoActivity, and onDestroy empties them. upNum
 * counts the photos still uploading. Each successful upload adds its path to medias under that
 * list's lock, and the upload that brings the count to zero starts send(). A failed upload or
 * submit clears containue and shows a failure toast.
 */
package cn.callatro.jmk.activity.wuye;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.PhotoActivity;
import cn.callatro.jmk.adapter.PicEditGridAdapter;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.UploadUtilBitmapToBX;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The property complaint screen ("投诉"). Files a complaint about the house passed as "Id"
 * (HouseColumns), the way WYRepairActivity files a repair: complaint items (WYTSItemActivity) go
 * into the text, photos are uploaded to TSUpload first, then WYBXIpUtil.WYTS sends it. Success
 * answers RESULT_OK.
 */
public class WYTSActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for WYTSItemActivity; the Id in its result is appended to the complaint text.
	 */
	private static final int REQUEST_TYPE = 112;

	TextView village, address, name, phone;
	EditText content;
	GridView pic;
	private PopupWindow popupWindow;
	private View popView;
	private PicEditGridAdapter adapter;
	private int pic_num;
	private boolean containue = true;
	HouseColumns item;
	private String nameString, phoneString, contentString;
	private ProgressDialog progress;
	private int upNum;
	/**
	 * Paths returned by the uploads, in finish order; cleared before each submit and also used as
	 * the lock guarding upNum.
	 */
	private ArrayList<String> medias = new ArrayList<String>();
	UploadUtilBitmapToBX uploadUtil;

	@Override
	protected void init() {
		item = getIntent().getParcelableExtra("Id");
		// Without a house extra the screen closes; the layout is set only when a house is present.
		if (item == null) {
			finish();
		} else {
			uploadUtil = UploadUtilBitmapToBX.getInstance();
			setContentView(R.layout.activity_wy_ts);
		}
	}

	@Override
	protected void initWeight() {
		((TextView) findViewById(R.id.title_name)).setText("物业投诉");
		village = (TextView) findViewById(R.id.village);
		address = (TextView) findViewById(R.id.address);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.tel);
		content = (EditText) findViewById(R.id.content);
		pic = (GridView) findViewById(R.id.pic);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		((TextView) popView.findViewById(R.id.text)).setText("确认要放弃投诉？");
		progress = new ProgressDialog(this);
		progress.setMessage("信息发布中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.type).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == Bimp.bmp.size()) {
					startActivity(new Intent(WYTSActivity.this, WYPicSelectActivity.class)
							.putExtra("pic_num", pic_num));
				} else {
					startActivity(new Intent(WYTSActivity.this, PhotoActivity.class)
							.putExtra("ID", position));
				}
			}
		});
		pic.setSelector(new ColorDrawable(0));
	}

	@Override
	public void setData() {
		super.setData();
		// The picture grid is filled here from the pictures already in Bimp, after the views
		// exist.
		pic_num = getIntent().getIntExtra("pic_num", 0);
		adapter = new PicEditGridAdapter(this);
		adapter.update();
		pic.setAdapter(adapter);
		// The phone comes from the logged-in user, or else from the Phone pref, which may be
		// empty.
		if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.phone)) {
			phone.setText(SharedPreferencesUtils.getSharedPreferences(this).getString("Phone", ""));
		} else {
			phone.setText(MyApplication.user.phone);
		}
		name.setText(item.TrueName);
		address.setText(item.Address);
		// Showing the village name requires MyApplication.villageColumns to be set before this
		// screen opens.
		village.setText(MyApplication.villageColumns.VName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.edit:
			startActivity(new Intent(this, WYTSHistoryActivity.class).putExtra("Id", item.Id));
			break;
		case R.id.type:
			startActivityForResult(new Intent(this, WYTSItemActivity.class).putExtra("Id", item.Id),
					REQUEST_TYPE);
			break;
		case R.id.camera:
			// The camera button refuses to open the picker once Bimp.max reaches 6.
			if (Bimp.max >= 6) {
				showToast("最多6张图片");
			} else {
				startActivity(new Intent(this, WYPicSelectActivity.class).putExtra("pic_num", pic_num));
			}
			break;
		case R.id.ssp_bottom:
			contentString = content.getText().toString();
			phoneString = phone.getText().toString();
			nameString = name.getText().toString();
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(this, "请输入投诉内容", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			// Fewer bitmaps than paths means photos are still decoding, so sending now would leave
			// some out.
			if (Bimp.bmp.size() < Bimp.drr.size()) {
				Toast.makeText(this, "图片加载中，请稍候", Toast.LENGTH_SHORT).show();
				break;
			}
			// containue is reset so an earlier failure does not block this attempt.
			containue = true;
			progress.show();
			// Set before the thread starts, so callbacks count down from the number of bitmaps
			// present now.
			upNum = Bimp.bmp.size();
			medias.clear();
			new Thread(new Runnable() {
				public void run() {
					// With no photos the complaint goes out at once with an empty path list.
					if (upNum <= 0) {
						send();
					} else {
						for (Bitmap b : Bimp.bmp) {
							uploadBitmap(b);
						}
					}
				}
			}).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK) {
			String s = content.getText().toString();
			// Items are joined with commas: text abc plus item X gives abc,X, and empty text gives
			// just X.
			if (s.length() > 0) {
				s += ",";
			}
			content.setText(s + data.getStringExtra("Id"));
			content.setSelection(content.getText().length());
		}
	}

	private void send() {
		// This runs on a worker thread; only the UI work is posted back with runOnUiThread.
		if (WYBXIpUtil.WYTS(item.Id, contentString, medias, nameString, phoneString)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WYTSActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
					progress.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			fail();
		}
	}

	private void fail() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Clearing containue stops an upload that finishes later from submitting after
				// this failure.
				containue = false;
				progress.dismiss();
				Toast.makeText(WYTSActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The listener on the shared UploadUtilBitmapToBX instance is replaced before each upload,
		// and each listener set here does the same work.
		uploadUtil.setOnUploadProcessListener(new UploadUtilBitmapToBX.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// A message that is not JSON leaves json null and is handled as a failure.
				JSONObject json = null;
				try {
					json = new JSONObject(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success needs response code 1 and a JSON reply whose result is true; its path
				// field is the stored photo path.
				if (responseCode == 1 && json != null && json.optBoolean("result")) {
					// Adding and decrementing under the medias lock keeps two callbacks from both
					// seeing upNum reach zero.
					synchronized (medias) {
						medias.add(json.optString("path"));
						upNum--;
						if (upNum == 0) {
							new Thread(new Runnable() {
								public void run() {
									if (containue)
										send();
								}
							}).start();
						}
					}
				} else {
					fail();
				}
			}
		});
		// No extra parameters are sent; the photo goes to TSUpload on the BX server.
		uploadUtil.uploadFile(bitmap, IpUtil.BX_API + WYBXIpUtil.TSUpload, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first asks through the popup whether to abandon the complaint; with the popup
		// showing, back takes the default path.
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
		// Reloads the grid from Bimp after returning from the picker or PhotoActivity.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		pic_num = Bimp.drr.size();
		// The grid is hidden while no photos are picked.
		pic.setVisibility(pic_num == 0 ? View.GONE : View.VISIBLE);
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
		// The shared picture state is emptied so the next editor starts with no photos.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}
}

/*
 * Files a property repair request for the house record passed in the launching intent. It shows
 * the resident's name, address, village and phone, and collects a description, an optional visit
 * time window and up to six pictures before submitting them. Picture state lives in the static
 * Bimp fields: drr holds chosen paths, bmp holds decoded bitmaps, and max counts how many paths
 * have been decoded so far. GridAdapter's loader thread fills bmp from drr and refreshes the grid.
 * On submit, a worker thread uploads the bitmaps, gathers the returned paths in medias and counts
 * upNum down; at zero, send posts the request through WYBXIpUtil.WYBX. Confirming the discard
 * popup or destroying the screen resets the Bimp state.
 */
package cn.callatro.jmk.activity.wuye;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.PhotoActivity;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.UploadUtilBitmapToBX;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName WYRepairActivity
 * @Description 物业——报修
 */
public class WYRepairActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 时间选择
	 */
	private static final int REQUEST_TIME = 111;
	/**
	 * 类型选择
	 */
	private static final int REQUEST_TYPE = 112;

	/**
	 * 控件
	 */
	TextView time, village, addresss, name, phone;
	EditText content;
	GridView pic;
	/**
	 * PopupWindow
	 */
	private PopupWindow popupWindow;
	/**
	 * 添加图片
	 */
	private GridAdapter adapter;
	/**
	 * PopupView
	 */
	private View popView;
	/**
	 * 图片数量
	 */
	private int pic_num;

	/**
	 * Gates whether send may run once uploads finish. It is set back to true on every submit
	 * press, so an earlier failure does not block a retry.
	 */
	private boolean containue = true;
	/**
	 * 姓名
	 */
	private String nameString;
	/**
	 * 房屋信息
	 */
	HouseColumns item;
	/**
	 * 联系电话
	 */
	private String phoneString;
	/**
	 * 地址
	 */
	private String addressString;
	/**
	 * 维修内容
	 */
	private String contentString;

	/**
	 * Start and end of the chosen visit window in milliseconds, taken from WYTimeActivity's LEFT
	 * and RIGHT extras. Zero means nothing was chosen, and send then fills in a default.
	 */
	long d1, d2;
	private String villageString;

	@Override
	protected void init() {
		// 获取房屋信息
		item = getIntent().getParcelableExtra("Id");
		// Without a house record there is nothing to show or submit, so the activity finishes
		// without setting its layout.
		if (item == null) {
			finish();
		} else {
			uploadUtil = UploadUtilBitmapToBX.getInstance();
			setContentView(R.layout.activity_wy_wx);
		}
	}

	@Override
	protected void initWeight() {
		((TextView) findViewById(R.id.ssp_bottom)).setText("确认报修");
		((TextView) findViewById(R.id.title_name)).setText("物业报修");
		time = (TextView) findViewById(R.id.time);
		village = (TextView) findViewById(R.id.village);
		addresss = (TextView) findViewById(R.id.address);
		content = (EditText) findViewById(R.id.content);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.tel);
		pic = (GridView) findViewById(R.id.pic);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0x00);
		popupWindow.setBackgroundDrawable(dw);
		((TextView) popView.findViewById(R.id.text)).setText("确认要放弃报修？");
		// The progress dialog cannot be cancelled or dismissed by touch, which keeps the user from
		// acting while the upload thread runs.
		progress = new ProgressDialog(this);
		progress.setMessage("信息发布中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
		((ImageView) findViewById(R.id.edit))
				.setImageResource(R.drawable.selector_history_button);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
		findViewById(R.id.time).setOnClickListener(this);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.type).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getCount adds one cell after the bitmaps, so the position equal to bmp.size() is
				// the add button and opens the picker. Any lower position opens PhotoActivity at
				// that index. With two pictures, positions 0 and 1 preview and position 2 picks.
				if (position == Bimp.bmp.size()) {
					Intent i = new Intent(WYRepairActivity.this,
							WYPicSelectActivity.class);
					i.putExtra("pic_num", pic_num);
					startActivity(i);
				} else {
					Intent intent = new Intent(WYRepairActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		pic.setSelector(new ColorDrawable(0));
		// 为内容加入监听方法，输入多于十行时删除刚输入的字符
		content.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Once the text wraps past ten lines, one character is removed: the one before the
				// cursor when the cursor is collapsed inside the text, otherwise the last one. For
				// "abcd" with the cursor at 3, the result is "ab" + "d" = "abd". setText fires
				// this watcher again, so removal repeats until the text fits.
				if (content.getLineCount() > 10) {
					String str = s.toString();
					int cursorStart = content.getSelectionStart();
					int cursorEnd = content.getSelectionEnd();
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					content.setText(str);
					// setText resets the cursor, so it is moved back to the end of the text.
					content.setSelection(content.getText().length());
				}
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		// onResume and onNewIntent also overwrite this count.
		pic_num = getIntent().getIntExtra("pic_num", 0);
		adapter = new GridAdapter(this);
		// Starts the loader so that any paths already in drr are decoded into the grid.
		adapter.update();
		pic.setAdapter(adapter);
		// 添加电话号码
		if (MyApplication.user == null
				|| TextUtils.isEmpty(MyApplication.user.phone)) {
			phone.setText(SharedPreferencesUtils.getSharedPreferences(this)
					.getString("Phone", ""));
		} else {
			phone.setText(MyApplication.user.phone);
		}
		name.setText(item.TrueName);
		addresss.setText(item.Address);
		village.setText(MyApplication.villageColumns.VName);
		timestamp = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the static picture state so the next repair screen starts with no pictures.
		case R.id.ok:// 放弃报修，图片清空
			popupWindow.dismiss();
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			finish();
			break;
		case R.id.back:// 显示Dialog
			enable(false);
			break;
		case R.id.time:
			startActivityForResult(new Intent(this, WYTimeActivity.class),
					REQUEST_TIME);
			break;
		case R.id.edit:
			startActivity(new Intent(this, WYHistoryActivity.class).putExtra(
					"Id", item.Id));
			break;
		case R.id.ssp_bottom:// 报修
			contentString = content.getText().toString();
			phoneString = phone.getText().toString();
			nameString = name.getText().toString();
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(this, "请输入报修内容", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			// max below drr.size() means the loader has not decoded every chosen path yet.
			// Submitting then would upload only part of the set.
			if (Bimp.max < Bimp.drr.size()) {
				showToast("图片加载中，请稍候");
				break;
			}
			// Resets the flag, sets the countdown to the number of bitmaps, and clears medias so a
			// retry does not resend paths from an earlier attempt.
			containue = true;
			progress.show();
			upNum = Bimp.bmp.size();
			medias.clear();
			// The network work runs off the UI thread. With no pictures it sends directly;
			// otherwise each bitmap is uploaded and the upload that brings upNum to zero triggers
			// send.
			new Thread(new Runnable() {
				public void run() {
					if (upNum <= 0) {
						send();
					} else {
						try {
							for (Bitmap i : Bimp.bmp) {
								uploadBitmap(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
							fail();
						}
					}
				}
			}).start();
			break;
		case R.id.type:// 选择报修类型
			startActivityForResult(
					new Intent(this, WYItemActivity.class).putExtra("Id",
							item.Id), REQUEST_TYPE);
			break;
		case R.id.camera:// 选择图片
			// Bimp.max counts decoded pictures, so at six the picker is not opened.
			if (Bimp.max >= 6) {
				showToast("最多6张图片");
			} else
				startActivity(new Intent(this, WYPicSelectActivity.class)
						.putExtra("pic_num", pic_num));
			break;
		case R.id.cancel:// 关闭Dialog
			enable(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_TIME:
			if (resultCode == RESULT_OK) {
				// Missing extras default to the current time. When no label string comes back, the
				// start time is shown formatted as month-day hour:minute followed by " >".
				d1 = data.getLongExtra("LEFT", System.currentTimeMillis());
				d2 = data.getLongExtra("RIGHT", System.currentTimeMillis());
				String temp = data.getStringExtra("Id");
				if (TextUtils.isEmpty(temp)) {
					time.setText(new SimpleDateFormat("MM-dd HH:mm")
							.format(d1) + " >");
				} else {
					time.setText(temp + " >");
				}
			}
			break;
		case REQUEST_TYPE:
			if (resultCode == RESULT_OK) {
				// Appends the chosen type to the existing text with a comma. "leak" followed by a
				// choice of "door" becomes "leak,door".
				String s = content.getText().toString();
				if (s.length() > 0) {
					s += ",";
				}
				content.setText(s + data.getStringExtra("Id"));
				content.setSelection(content.getText().length());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 发送
	 */
	private void send() {
		// When no window was chosen, it starts now and ends at the second value
		// DateUtils.getTwoTime returns for the current hour.
		if (d1 == 0 || d2 == 0){
			long now = System.currentTimeMillis();
			int nowhour = DateUtils.getHourTime(now);
			long[] temp = DateUtils.getTwoTime(now, nowhour);
			d1 = now;
			d2 = temp[1];
		}
		// This runs on a worker thread, so the success UI work is posted with runOnUiThread. The
		// screen finishes with RESULT_OK.
		boolean id = WYBXIpUtil.WYBX(d1, d2, item.Id, contentString, medias,
				nameString, phoneString);
		if (id) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WYRepairActivity.this, "报修成功",
							Toast.LENGTH_SHORT).show();
					progress.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			fail();
		}
	}

	/**
	 * The submit failed: tells the user, and clears containue so that a later upload reaching zero
	 * does not send a partial picture list.
	 */
	private void fail() {
		runOnUiThread(new Runnable() {
			public void run() {
				containue = false;
				progress.dismiss();
				Toast.makeText(WYRepairActivity.this, "报修失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// When the popup is hidden, Back shows the discard popup instead of leaving. Otherwise
		// default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && !popupWindow.isShowing()) {
			enable(false);
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	// 适配器
	public class GridAdapter extends BaseAdapter {

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private boolean shape;

		public class ViewHolder {
			public ImageView image;
		}

		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		/**
		 * The no-argument Handler binds to the thread that builds the adapter, so messages from
		 * the loader thread refresh the grid there.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			// 加载图片
			loading();
		}

		public int getCount() {
			// 因为有选择按钮，所以加1
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ssp_pic_edit_griditem,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grid_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				holder.image.setImageResource(R.drawable.ssp_add_bg);
				// Position 6 here means six pictures are already loaded, so the add cell is hidden
				// to keep the six-picture limit.
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
				holder.image.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * 新线程加载图片
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// Decodes drr entries starting at index max, one per pass, adding each to
						// bmp, incrementing max and posting a refresh. When max reaches drr's
						// size, it posts a final refresh and stops. A failed decode removes that
						// path, so the next pass tries the following path at the same index. With
						// three paths and max at 1, it decodes indexes 1 and 2 and stops at 3.
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.err.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onRestart() {
		// Coming back from the picker or photo screens decodes any newly added paths.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Bimp fields are static, so they are cleared to avoid carrying pictures into the next
		// repair screen.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	@Override
	protected void onResume() {
		// The count mirrors the chosen paths, and the grid is hidden when there are none.
		pic_num = Bimp.drr.size();
		if (pic_num == 0) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	UploadUtilBitmapToBX uploadUtil;

	/**
	 * 按下返回键，显示Dialog，再次按确定退出
	 * 
	 * @param flag
	 *            true 关闭弹窗，false 显示弹窗
	 */
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			// Shows the full-screen discard popup centred over the root view.
			popupWindow.showAtLocation((View) findViewById(R.id.parent),
					Gravity.CENTER, 0, 0);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pic_num = intent.getIntExtra("pic_num", 0);
		// Marks the result OK whenever the activity is re-delivered an intent.
		setResult(RESULT_OK);
	}

	/**
	 * 提交的对话框
	 */
	private ProgressDialog progress;
	/**
	 * 计数，等上传完毕发送数据
	 */
	private int upNum;
	/**
	 * 返回的数据
	 */
	private ArrayList<String> medias = new ArrayList<String>();
	/**
	 * 时间戳
	 */
	private long timestamp;

	/**
	 * 上传图片
	 */
	private void uploadBitmap(Bitmap bitmap) {
		// A null bitmap is skipped without uploading but still counted as done.
		if (null == bitmap) {
			boolean last;
			// The decrement uses the same medias lock as the upload callback, so the countdown
			// stays consistent across threads. The call that reaches zero sends, unless a failure
			// cleared containue.
			synchronized (medias) {
				last = --upNum == 0;
			}
			if (last && containue)
				send();
			return;
		}

		String url = IpUtil.BX_API + "/WYGL/client/repairEvent/uploadImage";

		uploadUtil
				.setOnUploadProcessListener(new UploadUtilBitmapToBX.OnUploadProcessListener() {
					@Override
					public void onUploadProcess(int uploadSize) {
					}

					@Override
					public void onUploadDone(int responseCode, String message) {
						// Response code 1 means the request completed. The JSON "result" flag then
						// decides success, and its "path" is collected for the request. Any other
						// code, a false result or unparsable JSON reports failure.
						switch (responseCode) {
						case 1:
							try {
								JSONObject jsonObject = new JSONObject(message);
								boolean result = jsonObject
										.optBoolean("result");
								if (result) {
									String path = jsonObject.optString("path");
									synchronized (medias) {
										medias.add(path);
										upNum--;
										Utils.logger(
												"上传",
												upNum + "   "
														+ medias.toString());
										// Only the last completed upload sees zero. send makes a
										// blocking network call, so it runs on its own thread
										// rather than inside the callback.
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
									Utils.logger("图片上传失败", "" + medias.toString());
									fail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fail();
							}
							break;
						default:
							Utils.logger("图片上传失败", "" + medias.toString());
							fail();
							break;
						}
						
					}

					@Override
					public void initUpload(int fileSize) {
					}
				});
		// Registers the listener above before starting the upload, so the callback is in place
		// when the upload reports back.
		uploadUtil.uploadFile(bitmap, url, null);
	}
}

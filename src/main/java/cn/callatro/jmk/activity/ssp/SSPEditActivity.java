/*
 * Lets the user write a post of a given type with up to six pictures and publish it. Chosen
 * picture paths and their decoded bitmaps live in the static Bimp lists. GridAdapter.loading
 * decodes any paths not yet decoded on a worker thread and refreshes the grid through a handler,
 * and onRestart runs it again after the picker returns. Publishing uploads each bitmap, collects
 * the returned ids into medias under uploadLock, and sends the post once the last upload has
 * counted upNum down to zero; containue records any failure along the way. onDestroy clears the
 * Bimp state and the cache folder, so the next edit starts empty.
 */
package cn.callatro.jmk.activity.ssp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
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

public class SSPEditActivity extends BaseActivity implements View.OnClickListener {
	private PopupWindow popupWindow;
	private View popView;
	public static final int SELECT_AGAIN = 0;
	private MyGridView pic;
	/**
	 * Number of pictures already chosen, passed to the picker. onResume sets it from the size of
	 * Bimp.drr.
	 */
	private int pic_num;
	private EditText content;
	private SSPTypeColumns columns;
	private GridAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Uploads still outstanding. It is only decremented under uploadLock.
	 */
	private int upNum;
	/**
	 * Ids of uploaded pictures, each wrapped in bars: ids 5 and then 9 give "|5||9|".
	 */
	private String medias;
	private final Object uploadLock = new Object();
	private String contentString;
	/**
	 * Set false by any failed upload or send, and reset to true on each submit. The last
	 * successful upload publishes only while it is still true.
	 */
	private boolean containue = true;
	UploadUtilBitmap uploadUtil;

	@Override
	protected void init() {
		uploadUtil = UploadUtilBitmap.getInstance();
		// Type being posted: its ShowName titles the screen, its Id goes with the post, and
		// IsReview picks the success message.
		columns = getIntent().getParcelableExtra("UID");
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_ssp_edit);
		content = (EditText) findViewById(R.id.content);
		pic = (MyGridView) findViewById(R.id.pic);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);

		((TextView) popView.findViewById(R.id.text)).setText("确认要放弃编辑？");
		if (columns != null && !TextUtils.isEmpty(columns.ShowName)) {
			((TextView) findViewById(R.id.title_name)).setText(columns.ShowName);
		} else {
			((TextView) findViewById(R.id.title_name)).setText(R.string.ssp);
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
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Limit the input to 10 lines by dropping the last typed character
				if (content.getLineCount() > 10) {
					String str = s.toString();
					int cursorStart = content.getSelectionStart();
					int cursorEnd = content.getSelectionEnd();
					// If the cursor is a single point inside the text and not at its start, the
					// character before it is removed, so "abcd" with the cursor at 2 becomes
					// "acd"; otherwise the last character goes. setText fires this watcher again,
					// so it repeats until ten lines or fewer remain, and the cursor then moves to
					// the end.
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					content.setText(str);
					content.setSelection(content.getText().length());
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pic_num = getIntent().getIntExtra("pic_num", 0);
		adapter = new GridAdapter(this);
		adapter.update();
		pic.setSelector(new ColorDrawable(0));
		pic.setAdapter(adapter);
		pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tile after the last bitmap is the add tile, which opens the picker; any
				// other tile opens a photo view for that index.
				if (position == Bimp.bmp.size()) {
					Intent intent = new Intent(SSPEditActivity.this,
							SSPPicSelectActivity.class);
					intent.putExtra("pic_num", pic_num);
					if (columns != null) {
						intent.putExtra("UID", columns);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(SSPEditActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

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
		case R.id.ssp_bottom:
			contentString = content.getText().toString();
			if (TextUtils.isEmpty(contentString)) {
				Toast.makeText(SSPEditActivity.this, "请输入内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (Utils.isConnected()) {
					// Without a user id or a village, the login service is started and a network
					// toast is shown instead of publishing.
					if (MyApplication.user != null
							&& !TextUtils.isEmpty(MyApplication.user.yid)
							&& MyApplication.villageColumns != null) {
						// Pictures still being decoded would be left out of the count below.
						if (Bimp.bmp.size() < Bimp.drr.size()) {
							Toast.makeText(SSPEditActivity.this, "图片加载中，请稍候",
									Toast.LENGTH_SHORT).show();
							break;
						}
						containue = true;
						progress.show();
						// Set before the worker starts, so each upload callback counts down from
						// the number of bitmaps. With no pictures, the post is sent at once with
						// an empty medias.
						upNum = Bimp.bmp.size();
						medias = "";
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (upNum <= 0) {
									send();
								} else {
									try {
										for (Bitmap b : Bimp.bmp) {
											uploadBitmap(b);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}).start();

					} else {
						startService(new Intent(this, LoginService.class));
						Toast.makeText(SSPEditActivity.this,
								R.string.net_not_good, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(SSPEditActivity.this,
							R.string.net_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.cancel:
			enable(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.logger("ssp edit destory", "true");
		// Bimp is static, so without this the pictures of this post would show up in the next
		// edit.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		FileUtil.deleteDir(new File(FileUtil.CACHEPATH));
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One tile more than there are bitmaps, for the add tile at the end.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		private int selectedPosition = -1;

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
				// With six pictures the add tile sits at position 6 and is hidden, so no more can
				// be added from the grid.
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

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter in onCreate, so its messages run on the main thread; what 1
		 * refreshes the grid after each decode.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// Bimp.max counts the paths already decoded. Each pass decodes drr[max] and
					// refreshes the grid, and the loop ends with one last refresh once max reaches
					// drr.size().
					while (true) {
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
								// A path that fails to decode is removed without advancing max, so
								// the next path moves into its place. Example: three paths, max 1,
								// the second path fails; drr is left with two paths and the loop
								// ends at max 2.
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
				}
			}).start();
		}
	}

	private void send() {
		Utils.logger("ssp medias", medias);
		// A result of 0 or more counts as published and closes the screen. A negative result keeps
		// the screen and the text so the user can try again.
		if (SQIpUtil.OTHERTJ(YID, MyApplication.villageColumns.Id,
				contentString, columns.Id, medias) >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// IsReview 1 tells the user the post awaits review rather than that it is
					// already published.
					if (columns.IsReview == 1) {
						Toast.makeText(SSPEditActivity.this,
								R.string.ssp_send_review, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(SSPEditActivity.this,
								R.string.ssp_send_success, Toast.LENGTH_SHORT)
								.show();
					}
					progress.dismiss();
					finish();
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					containue = false;
					Toast.makeText(SSPEditActivity.this,
							R.string.ssp_send_fail, Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key opens the discard popup. While the popup is showing, the key falls
			// through to default handling.
			if (!popupWindow.isShowing()) {
				enable(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Decodes any paths the picker added while this screen was stopped.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		pic_num = Bimp.drr.size();
		super.onResume();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.parent),
					Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pic_num = intent.getIntExtra("pic_num", 0);
	}

	private void uploadBitmap(Bitmap bitmap) {
		// A null bitmap uploads nothing and marks the post as failed.
		if (bitmap == null) {
			containue = false;
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("useryid", YID);
			params.put("uploadtype", "2");
			// The listener is set on the shared uploader before each upload. Response code 1 with
			// a non-negative id in msg counts as success; any other outcome marks the post failed,
			// closes the progress dialog and shows the fail toast.
			uploadUtil
					.setOnUploadProcessListener(new UploadUtilBitmap.OnUploadProcessListener() {

						@Override
						public void onUploadProcess(int uploadSize) {
						}

						@Override
						public void onUploadDone(int responseCode, String msg) {
							switch (responseCode) {
							case 1:
								int id = Integer.parseInt(msg);
								if (id >= 0) {
									boolean last;
									// Appending and decrementing under one lock means that
									// callbacks running on different threads cannot drop an id,
									// and only one of them sees the count reach zero.
									synchronized (uploadLock) {
										medias += "|" + id + "|";
										last = --upNum == 0;
									}
									// All pictures uploaded: publish the post
									if (last) {
										// The final step runs on its own thread. If an earlier
										// upload has failed, only the fail toast is shown and
										// nothing is sent.
										new Thread(new Runnable() {

											@Override
											public void run() {
												if (containue) {
													send();
												} else {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															progress.dismiss();
															Toast.makeText(
																	SSPEditActivity.this,
																	R.string.ssp_send_fail,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
												}
											}
										}).start();
									}
								} else {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											containue = false;
											progress.dismiss();
											Toast.makeText(
													SSPEditActivity.this,
													R.string.ssp_send_fail,
													Toast.LENGTH_SHORT).show();
										}
									});
								}
								break;
							default:
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										containue = false;
										progress.dismiss();
										Toast.makeText(SSPEditActivity.this,
												R.string.ssp_send_fail,
												Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
						}

						@Override
						public void initUpload(int fileSize) {
						}

					});
			// Each upload carries the user id and upload type "2" as form parameters.
			uploadUtil.uploadFile(bitmap, "123.jpg",
					IpUtil.SQ_API + "/Common/SaveImageFile.ashx", params);
		}
	}
}

/*
 * Shows one posted message with its pictures, like count and paged comment list, and lets the user
 * like it, comment, reply, chat with its author, or edit and delete it when they own it. setData
 * fetches the message and the first comment page on worker threads, and set and setComment then
 * write the results to the views on the UI thread. Pull-to-refresh drives paging: pulling down
 * resets page to 1 and reloads everything, and pulling up appends the next 10 comments. The
 * comment box's hint text also records whether Send posts a top-level comment or a reply. Comment
 * rows open CommentContextMenu, and its result comes back through onActivityResult as either a
 * delete or a reply dialog.
 */
package cn.callatro.jmk.activity.function;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.SSPEditActivity;
import cn.callatro.jmk.adapter.CommentAdapter;
import cn.callatro.jmk.adapter.ItemPicAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageCommentListColumns;
import cn.callatro.jmk.data.columns.MessageOtherColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.CustomDialog;
import cn.callatro.jmk.views.CustomRelativeLayout;
import cn.callatro.jmk.views.MyGridView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 动态详情
 */
public class OtherDetailActivity extends BaseActivity implements
		View.OnClickListener, CommentAdapter.Reply,
		CustomRelativeLayout.OnSizeChangedListener {

	/**
	 * Message details returned by the server; null until the first setData load finishes, which is
	 * why the click handlers check it first.
	 */
	MessageOtherColumns columns;
	private TextView zan;
	private TextView name;
	private TextView time_fabu;
	private TextView content;
	private ImageView avatar;
	private MyGridView gridview;
	private TextView pinglun;
	ImageLoader loader;
	private PopupWindow popwindow1;
	private View pop1;
	ListView commentListView;
	CommentAdapter commentAdapter;
	ItemPicAdapter picAdapter;
	/**
	 * Comments loaded so far: page 1 replaces the list and later pages extend it. Row clicks read
	 * it by position.
	 */
	List<MessageCommentListColumns> commentlists;
	/**
	 * Pixel size from R.dimen.avatar_wh, sent as both the width and the height of the avatar image
	 * request.
	 */
	int avatarSize;
	private PopupWindow popupWindow;
	private View popView;
	private ProgressDialog progress;
	private TextView close;
	private TextView text;
	/**
	 * Item passed in by the caller; its SourceId and TypeId identify the message in every server
	 * call here.
	 */
	private MessageColumns messageColumns;
	private PullToRefreshScrollView scroll;
	private TextView state;

	EditText edittext;
	TextView send;
	/**
	 * Comment id and author yid of the comment being replied to, set by relay and read by the
	 * reply branch of comment_send.
	 */
	private long replyMid;
	private String replyYid;

	@Override
	protected void init() {
		// Must run before any load, because every request reads SourceId and TypeId from this
		// object.
		messageColumns = getIntent().getParcelableExtra("UID");
		loader = new ImageLoader(this);
		avatarSize = getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_other_detail);
		((TextView) findViewById(R.id.title_name)).setText("详情");
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		// Full-screen, focusable confirmation popup, shown and dismissed through enable.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Color 0 is fully transparent ARGB; giving a PopupWindow a background lets it be
		// dismissed by outside touches and the back key on older platform versions.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);

		pop1 = LayoutInflater.from(this).inflate(
				R.layout.popwindow_huodong_operate, null);
		// Full-screen owner menu (edit, delete, cancel), shown and dismissed through enablepop1.
		popwindow1 = new PopupWindow(pop1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popwindow1.setBackgroundDrawable(dw);
		zan = (TextView) findViewById(R.id.zan);
		name = (TextView) findViewById(R.id.name);
		time_fabu = (TextView) findViewById(R.id.time_fabu);
		content = (TextView) findViewById(R.id.content);
		avatar = (ImageView) findViewById(R.id.avatar);
		gridview = (MyGridView) findViewById(R.id.gridview);
		pinglun = (TextView) findViewById(R.id.pingl);
		commentListView = (ListView) findViewById(R.id.commentlist);
		close = (TextView) pop1.findViewById(R.id.close);
		text = (TextView) popView.findViewById(R.id.text);
		findViewById(R.id.title_more).setVisibility(View.GONE);
		// Not cancelable, so only the success or failure callbacks of a request close it.
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		state = (TextView) findViewById(R.id.state);
		close.setText("删除信息");

		scroll = (PullToRefreshScrollView) findViewById(R.id.scroll);
		// The (false, true) proxy configures only the bottom loading view, which is used for
		// loading more comments.
		scroll.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		scroll.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		scroll.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		scroll.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Pulling stays off until setComment or an offline setData picks a mode.
		scroll.setMode(Mode.DISABLED);
		scroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down restarts at page 1, and setData reloads both the message and the
				// comments.
				page = 1;
				setData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Moves to the next page; getComment rolls this back if that page comes back
				// empty.
				page++;
				getComment();
			}
		});

		edittext = (EditText) findViewById(R.id.comment_edit);
		send = ((TextView) findViewById(R.id.comment_send));

	}

	@Override
	protected void setListener() {
		CustomRelativeLayout activityRootView = (CustomRelativeLayout) findViewById(R.id.container);
		activityRootView.setOnSizeChangedListener(this);
		findViewById(R.id.chat).setOnClickListener(this);
		pop1.findViewById(R.id.edit).setOnClickListener(this);
		pop1.findViewById(R.id.close).setOnClickListener(this);
		pop1.findViewById(R.id.cancel1).setOnClickListener(this);
		popView.findViewById(R.id.ok).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		avatar.setOnClickListener(this);
		name.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_more).setOnClickListener(this);
		findViewById(R.id.pingl).setOnClickListener(this);
		zan.setOnClickListener(this);
		send.setOnClickListener(this);
		send.setOnClickListener(this);
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is enabled only while the box holds text, so a click with empty text cannot
				// normally reach the send code.
				send.setEnabled(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void showKeyboard() {
		// Runs at most once per launch: the "flag" extra is set to false after use, so later
		// setComment calls do not reopen the keyboard.
		if (getIntent().getBooleanExtra("flag", false)) {
			edittext.requestFocus();
			edittext.setFocusable(true);
			edittext.setFocusableInTouchMode(true);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			getIntent().putExtra("flag", false);
		}
	}

	private void hideKeyboard() {
		Utils.logger("root", "hide");
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the window is not already in the hidden input state and
		// some view has focus, because the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the CommentContextMenu started by the comment row click handlers. Its
		// "flag" extra chooses between deleting a comment and replying to it.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int flag = data.getIntExtra("flag", 0);
			switch (flag) {
			// Deletes the comment whose "Id" came back. On success it reloads from page 1, because
			// the deleted row could be on any loaded page.
			case 1111:
				if (Utils.isConnected()) {
					final long id = data.getLongExtra("Id", 0l);
					progress.setMessage("正在删除");
					progress.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs on the worker thread. commentlists is replaced there, and
							// setComment then applies it on the UI thread.
							boolean result = SQIpUtil.DELETE_COMMENT(id);
							if (result) {
								page = 1;
								List<MessageCommentListColumns> lists = SQIpUtil
										.PLLB(page, 10,
												messageColumns.SourceId,
												messageColumns.TypeId);

								commentlists = lists;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setComment();
										progress.dismiss();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(OtherDetailActivity.this,
												"删除失败", Toast.LENGTH_SHORT)
												.show();
										progress.dismiss();
									}
								});
							}
						}
					}).start();
				} else {
					Toast.makeText(this, R.string.net_not_connect,
							Toast.LENGTH_SHORT).show();
				}

				break;
			// Here "name" holds the comment author's yid (CommentContextMenu receives
			// comment.CreateYid under that key), and it is passed on as the reply target.
			case 1112:
				long mid = data.getLongExtra("Id", 0l);
				String name = data.getStringExtra("name");
				showComment(mid, name);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dialog form of a reply to comment mid by user yid. The dialog is dismissed only after the
	 * post succeeds, so a failed post keeps the typed text.
	 */
	private void showComment(final long mid, final String yid) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.set("");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String con = builder.get();
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(OtherDetailActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						OtherDetailActivity.this.progress.setMessage("正在发表");
						OtherDetailActivity.this.progress.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Same call as the Send button's reply branch: mid is the parent
								// comment and yid fills both target slots. A result of 0 or more
								// counts as success.
								long temp5 = SQIpUtil.PLFB(
										messageColumns.SourceId,
										messageColumns.TypeId, mid, YID, yid,
										yid, con);
								if (temp5 >= 0) {
									// After a successful post the list is reloaded from page 1 so
									// the new comment shows up.
									page = 1;
									List<MessageCommentListColumns> lists = SQIpUtil
											.PLLB(page, 10,
													messageColumns.SourceId,
													messageColumns.TypeId);
									commentlists = lists;
									setComment();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													OtherDetailActivity.this,
													"评论成功", Toast.LENGTH_SHORT)
													.show();
											dialog.dismiss();
											progress.dismiss();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													OtherDetailActivity.this,
													"评论失败", Toast.LENGTH_SHORT)
													.show();
											progress.dismiss();
										}
									});
								}
							}
						}).start();
					} else {
						Toast.makeText(OtherDetailActivity.this,
								R.string.net_not_connect, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The worker thread only checks columns and posts the work, so every view write here happens
	 * on the UI thread.
	 */
	private void set() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (columns != null) {
					OtherDetailActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// IsLove of 1 means the current user has already liked the message,
							// and that shows as the selected state of the like view.
							if (columns.IsLove == 1) {
								zan.setSelected(true);
							} else {
								zan.setSelected(false);
							}
							zan.setText(columns.LoveCount + "");
							time_fabu.setText(DateUtils.getTimeDisplay(
									columns.AddTime,
									OtherDetailActivity.this, false));
							content.setText(columns.Content);
							name.setText(columns.CreateName);
							if (columns.IsRenZheng == 1) {
								RenZhengUtils.setRZ(name, R.drawable.renzheng);
							} else {
								RenZhengUtils.setRZ(name, 0);
							}
							// The chat button is hidden when the current user (YID) wrote the
							// message, so nobody chats with themselves.
							if (columns.CreateYid.equals(YID)) {
								findViewById(R.id.chat).setVisibility(View.GONE);
							}else {
								findViewById(R.id.chat).setVisibility(View.VISIBLE);
							}
							// A positive media id builds a sized image URL, e.g. avatarSize 120
							// and media 55 gives ...ImgLoad.ashx?w=120&h=120&mediaid=55. With no
							// media id, the loader receives an empty URL.
							if (columns.CreateAvatar > 0) {
								String avatarString = String
										.format(IpUtil.YH_API
												+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
												avatarSize, avatarSize,
												columns.CreateAvatar);
								avatar.setTag(avatarString);
								loader.DisplayImage(avatarString, avatar, false);
							} else {
								loader.DisplayImage("", avatar, false);
							}
							avatar.setVisibility(View.VISIBLE);
							// ImgList is a JSON array of pictures; an empty array or unparsable
							// text hides the grid rather than failing the screen.
							try {
								JSONArray array = new JSONArray(
										columns.ImgList);
								int length = array.length();
								if (length <= 0) {
									gridview.setVisibility(View.GONE);
								} else {
									gridview.setVisibility(View.VISIBLE);
									picAdapter = new ItemPicAdapter(
											OtherDetailActivity.this, array,
											loader);
									gridview.setAdapter(picAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								gridview.setVisibility(View.GONE);
							}
							// A comment's options open only for the message owner or that
							// comment's author. Other users' clicks do nothing.
							commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								                      @Override
								                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									                      MessageCommentListColumns comment = commentlists.get(position);
														if (columns.CreateYid.equals(YID) || comment.CreateYid.equals(YID)) {
															startActivityForResult(new Intent(
																	OtherDetailActivity.this, CommentContextMenu.class)
																	.putExtra("name", comment.CreateYid)
																	.putExtra("Id",comment.Id), 1);
														}
								                      }
							                      });
							// Same rule as a single click. It returns true even when nothing
							// opens, so the long press never also counts as a click.
							commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								                      @Override
								                      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
																  MessageCommentListColumns comment = commentlists.get(position);
																  if (columns.CreateYid.equals(YID) || comment.CreateYid.equals(YID)) {
																  startActivityForResult(new Intent(
																		  OtherDetailActivity.this, CommentContextMenu.class)
																		  .putExtra("name", comment.CreateYid)
																		  .putExtra("Id",comment.Id), 1);
																  }
								                          return true;
														  }
							                      });
							// IsShow 0 shows the state label and hides the owner menu; 1 hides the
							// label and shows the menu only to the owner. Other values leave both
							// views unchanged.
							switch (columns.IsShow) {
							case 0:
								state.setVisibility(View.VISIBLE);
								findViewById(R.id.title_more).setVisibility(
										View.GONE);
								break;
							case 1:
								state.setVisibility(View.GONE);
								if (columns.CreateYid.equals(YID)) {
									findViewById(R.id.title_more)
											.setVisibility(View.VISIBLE);
								} else {
									findViewById(R.id.title_more)
											.setVisibility(View.GONE);
								}
								break;
							}
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Rebuilds the adapter from commentlists and scrolls to the first row of the newest page. It
	 * may be called from any thread because it posts itself to the UI thread.
	 */
	private void setComment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (commentlists != null) {
					commentAdapter = new CommentAdapter(commentlists, loader,
							OtherDetailActivity.this, YID);
					commentAdapter.setReply(OtherDetailActivity.this);
					commentListView.setAdapter(commentAdapter);
					commentListView.setVisibility(View.VISIBLE);
					// Once comments exist, both pull directions work: down to refresh and up for
					// more.
					scroll.setMode(Mode.BOTH);
					// E.g. page 2 with 15 rows selects row 10, the first new row. Page 3 with 18
					// rows gives 20 ≥ 18 and selects the last row, 17.
					if (((page - 1) * 10) < commentlists.size()) {
						try {
							commentListView.setSelection((page - 1) * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						commentListView.setSelection(commentlists.size() - 1);
					}
				} else {
					commentListView.setAdapter(null);
					commentListView.setVisibility(View.GONE);
					// With no comments, only pull-down is left for retrying.
					scroll.setMode(Mode.PULL_FROM_START);
				}
				// Ends any pull animation, whichever path started this load.
				scroll.onRefreshComplete();
				showKeyboard();
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message fetch and getComment run on separate threads, so either one may
					// finish first.
					List<MessageOtherColumns> temp = SQIpUtil.MESSAGEOTHER(0, 0,
							messageColumns.SourceId, YID,
							messageColumns.TypeId, 0, 0);
					if (temp != null) {
						columns = temp.get(0);
						set();
					}
				}
			}).start();
			getComment();
		} else {
			// Offline: stop any running pull and allow only pull-down, so the user can retry
			// later.
			scroll.onRefreshComplete();
			scroll.setMode(Mode.PULL_FROM_START);
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MessageCommentListColumns> temp = SQIpUtil.PLLB(page, 10,
						messageColumns.SourceId, messageColumns.TypeId);
				// Page 1 replaces the list outright, even with null, which setComment treats as no
				// comments.
				if (page == 1) {
					commentlists = temp;
				} else {
					if (temp != null && commentlists != null) {
						// Later pages are built into a new list rather than added to the one the
						// current CommentAdapter was given.
						commentlists = new ArrayList<MessageCommentListColumns>(commentlists);
						commentlists.addAll(temp);
					} else {
						// An empty or failed page undoes the page++ from the pull-up, so the next
						// pull asks for the same page again.
						page--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OtherDetailActivity.this,
										R.string.nodata, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}

				setComment();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.name:
		case R.id.chat:
			// Avatar, name and chat all open a chat with the author, addressed by lower-cased yid;
			// it is skipped for one's own message.
			if (columns != null && !columns.CreateYid.equals(YID)) {
				startActivity(new Intent(this, ChatActivity.class)
						.putExtra("userId", columns.CreateYid.toLowerCase())
						.putExtra("nickName", columns.CreateName)
						.putExtra("mediaId", columns.CreateAvatar + ""));
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.title_more:
			enablepop1(false);
			break;
		case R.id.zan:
			if (columns == null) {
				break;
			}
			if (Utils.isConnected()) {
				// The like changes on screen first: e.g. IsLove 0 with count 5 becomes IsLove 1
				// with count 6 before the server answers.
				if (columns.IsLove == 1) {
					columns.IsLove = 0;
					columns.LoveCount--;
				} else {
					columns.LoveCount++;
					columns.IsLove = 1;
				}
				zan.setSelected(!zan.isSelected());
				zan.setText(columns.LoveCount + "");
				new Thread(new Runnable() {
					@Override
					public void run() {

						long l = SQIpUtil.MessageOperation(
								messageColumns.SourceId, columns.CreateYid,
								messageColumns.TypeId, YID, 0, columns.IsLove);
						// A negative result flips the state back, e.g. 1/6 back to 0/5, and shows
						// a failure toast.
						if (l < 0) {
							// 失败，回滚
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (columns.IsLove == 1) {
										columns.IsLove = 0;
										columns.LoveCount--;
									} else {
										columns.LoveCount++;
										columns.IsLove = 1;
									}
									zan.setSelected(!zan.isSelected());
									zan.setText(columns.LoveCount + "");
									Toast.makeText(OtherDetailActivity.this,
											"操作失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			} else {
				Toast.makeText(this, R.string.net_not_connect,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ok:
			if (Utils.isConnected()) {
				// The owner menu is visible only to the message's author (see the IsShow switch in
				// set), so this delete runs only for them. Otherwise the popup stays open.
				if (findViewById(R.id.title_more).isShown()) {
					// 删除自己发布的
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean result = SQIpUtil.XXSC(YID,
									messageColumns.SourceId,
									messageColumns.TypeId, 0);
							if (result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// After deletion the message is reloaded, so the screen
										// shows the server's new state for it.
										setData();
										Toast.makeText(OtherDetailActivity.this,
												"删除成功", Toast.LENGTH_SHORT)
												.show();
										enable(true);
										enablepop1(true);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(OtherDetailActivity.this,
												"删除失败", Toast.LENGTH_SHORT)
												.show();
										enable(true);
										enablepop1(true);
									}
								});
							}
						}
					}).start();
				}
			} else {
				Toast.makeText(this, R.string.net_not_connect,
						Toast.LENGTH_SHORT).show();
				enable(true);
			}
			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.comment_send:
			String con = edittext.getText().toString();
			// The hint text is the mode flag. "发表评论" means a new top-level comment; any other hint
			// means relay has set up a reply.
			if ("发表评论".equals(edittext.getHint())) {
				// 发表评论
				if (columns == null) {
					break;
				}
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						progress.setMessage("正在发表");
						progress.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// A top-level comment passes 0 as the parent id, an empty reply
								// target, and the message author in the last target slot.
								long temp5 = SQIpUtil.PLFB(
										messageColumns.SourceId,
										messageColumns.TypeId, 0l, YID, "",
										columns.CreateYid, con);
								if (temp5 >= 0) {
									page = 1;
									List<MessageCommentListColumns> lists = SQIpUtil
											.PLLB(page, 10,
													messageColumns.SourceId,
													messageColumns.TypeId);
									commentlists = lists;
									setComment();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											edittext.setText("");
											Toast.makeText(
													OtherDetailActivity.this,
													"评论成功", Toast.LENGTH_SHORT)
													.show();
											progress.dismiss();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													OtherDetailActivity.this,
													"评论失败", Toast.LENGTH_SHORT)
													.show();
											progress.dismiss();
										}
									});
								}
							}
						}).start();
					} else {
						Toast.makeText(OtherDetailActivity.this,
								R.string.net_not_connect, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				// 回复
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						{
							progress.setMessage("正在发表");
							progress.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									long temp5 = SQIpUtil.PLFB(
											messageColumns.SourceId,
											messageColumns.TypeId, replyMid,
											YID, replyYid, replyYid, con);
									if (temp5 >= 0) {
										page = 1;
										List<MessageCommentListColumns> lists = SQIpUtil
												.PLLB(page, 10,
														messageColumns.SourceId,
														messageColumns.TypeId);
										commentlists = lists;
										setComment();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												edittext.setText("");
												// The hint is set back after a successful reply, so
												// the next Send posts a top-level comment again.
												edittext.setHint("发表评论");
												Toast.makeText(
														OtherDetailActivity.this,
														"评论成功",
														Toast.LENGTH_SHORT)
														.show();
												progress.dismiss();
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														OtherDetailActivity.this,
														"评论失败",
														Toast.LENGTH_SHORT)
														.show();
												progress.dismiss();
											}
										});
									}
								}
							}).start();
						}
					} else {
						Toast.makeText(OtherDetailActivity.this,
								R.string.net_not_connect, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case R.id.cancel1:
			enablepop1(true);
			break;
		case R.id.edit:
			// Opens the editor for this message's type. Mark is fixed at 2 and TypeName becomes
			// the type's ShowName.
			SSPTypeColumns type = new SSPTypeColumns();
			type.Id = messageColumns.TypeId;
			type.ShowName = messageColumns.TypeName;
			type.Mark = 2;
			Intent intent = new Intent(this, SSPEditActivity.class)
					.putExtra("UID", type);
			startActivity(intent);
			break;
		case R.id.close:
			// Sets the confirmation text, then shows the popup whose ok button leads to the delete
			// code above.
			text.setText("删除信息");
			enable(false);
			break;
		}
	}

	/**
	 * true dismisses the confirmation popup; false shows it centred over the root container.
	 */
	private void enable(boolean flag) {
		if (flag) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation((View) findViewById(R.id.container),
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * true dismisses the owner menu; false shows it centred over the root container.
	 */
	private void enablepop1(boolean flag) {
		if (flag) {
			popwindow1.dismiss();
		} else {
			popwindow1.showAtLocation((View) findViewById(R.id.container),
					Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the image cache before the normal teardown.
		if (loader != null)
			loader.clearCache();
		super.onDestroy();
	}

	@Override
	public void relay(long mid, String yid, String createName) {
		edittext.setHint("回复" + createName + ":");
		this.replyMid = mid;
		this.replyYid = yid;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Utils.logger("www", h+"   "+oldh+"   "+(h-oldh));
		// A taller root view is taken to mean the keyboard closed, e.g. 1200 to 1800 gives +600.
		// That drops any pending reply, so the next Send posts a top-level comment.
		if (h - oldh > 0) {
			// 键盘收起
			edittext.setHint("发表评论");
		}
	}

}

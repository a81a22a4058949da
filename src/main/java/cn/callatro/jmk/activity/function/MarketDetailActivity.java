/*
 * Shows one market message in detail with its comment thread, and lets the viewer like it, dial or
 * chat with its author, and post comments or replies; the author also gets edit and delete
 * actions. The message passed in the "UID" extra supplies the SourceId and TypeId that key every
 * request. setData fetches the full record into columns on a worker thread and set() then fills
 * the views on the UI thread, while getComment loads pages of 10 comments into commentlists and
 * setComment rebinds the list. Each SQIpUtil call runs on a new thread and posts its result back
 * with runOnUiThread. The edit box hint decides whether a sent comment is top-level or a reply.
 */
package cn.callatro.jmk.activity.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.CommentAdapter;
import cn.callatro.jmk.adapter.CommentAdapter.Reply;
import cn.callatro.jmk.adapter.ItemPicAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageCommentListColumns;
import cn.callatro.jmk.data.columns.MessageMarketColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.CustomDialog;
import cn.callatro.jmk.views.CustomRelativeLayout;
import cn.callatro.jmk.views.CustomRelativeLayout.OnSizeChangedListener;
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

public class MarketDetailActivity extends BaseActivity implements
		OnClickListener, Reply, OnSizeChangedListener {

	EditText edittext;
	TextView send;
	/**
	 * Read from the "UID" extra in init; its SourceId and TypeId go into the detail, comment, like
	 * and delete requests.
	 */
	private MessageColumns messageColumns;// 列表中的对象
	/**
	 * Full record of the message, taken from the first item of the detail query. It stays null
	 * until that query returns a non-null list, so the click handlers check it before use.
	 */
	MessageMarketColumns columns;
	private TextView name, time_fabu, close, text, pinglun, content, zan,
			state;
	TextView tel_one;
	private Button dail;
	private ImageView avatar;
	private ProgressDialog progress;
	/**
	 * popupWindow is the delete confirmation (ok and cancel) and popwindow1 is the author's action
	 * menu (edit, close and cancel1). Both fill the screen and take focus, and enable and
	 * enablepop1 show or dismiss them.
	 */
	private PopupWindow popupWindow, popwindow1;
	private View popView, pop1;
	private PullToRefreshScrollView scroll;
	ImageLoader loader;
	int avatarSize;
	/**
	 * Comments loaded so far. Page 1 replaces it and later pages extend a copy of it. It is
	 * written on worker threads and read on the UI thread by setComment and the item click
	 * listeners.
	 */
	List<MessageCommentListColumns> commentlists;
	CommentAdapter commentAdapter;
	/**
	 * Id of the comment being replied to, set by relay() and sent as the parent id when the hint
	 * is not the default one.
	 */
	private long mmmmmid;
	/**
	 * Author id of that comment; the reply branch of comment_send passes it to PLFB in two
	 * argument slots.
	 */
	private String replyYid;
	ListView commentListView;
	// 图片
	private MyGridView gridview;// 图片显示区域
	ItemPicAdapter picAdapter;

	/**
	 * Runs before any view exists: it reads the message from the "UID" extra and takes avatar_wh
	 * in pixels as the size for avatar image requests.
	 */
	@Override
	protected void init() {
		messageColumns = (MessageColumns) getIntent().getParcelableExtra(
				"UID");
		loader = new ImageLoader(this);
		avatarSize = getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_market_detail);
		((TextView) findViewById(R.id.title_name)).setText("详情");
		state = (TextView) findViewById(R.id.state);
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Both popups share one background drawable; colour 0 makes it fully transparent.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);

		pop1 = LayoutInflater.from(this).inflate(
				R.layout.popwindow_huodong_operate, null);
		popwindow1 = new PopupWindow(pop1, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popwindow1.setBackgroundDrawable(dw);

		zan = (TextView) findViewById(R.id.zan);

		name = (TextView) findViewById(R.id.name);
		time_fabu = (TextView) findViewById(R.id.time_fabu);
		content = (TextView) findViewById(R.id.content);
		dail = (Button) findViewById(R.id.boda);
		avatar = (ImageView) findViewById(R.id.avatar);
		gridview = (MyGridView) findViewById(R.id.gridview);
		pinglun = (TextView) findViewById(R.id.pingl);
		commentListView = (ListView) findViewById(R.id.commentlist);
		close = (TextView) pop1.findViewById(R.id.close);
		text = (TextView) popView.findViewById(R.id.text);
		tel_one = (TextView) findViewById(R.id.tel_one);
		findViewById(R.id.title_more).setVisibility(View.GONE);
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		// The action menu's close item is relabelled; tapping it opens the confirmation popup,
		// whose ok button performs the delete.
		close.setText("删除信息");

		scroll = (PullToRefreshScrollView) findViewById(R.id.scroll);
		// Only the pull-up loading layout is relabelled, because pulling up loads the next page of
		// comments. The mode starts as DISABLED, and setComment or setData enable it later.
		scroll.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		scroll.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		scroll.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		scroll.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		scroll.setMode(Mode.DISABLED);
		scroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull down restarts at page 1 and reloads both the detail and the comments.
				page = 1;
				setData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull up asks for the next page; getComment steps page back again if that page or
				// the current list comes back null.
				page += 1;
				getComment();
			}
		});

		edittext = (EditText) findViewById(R.id.comment_edit);
		send = (TextView) findViewById(R.id.comment_send);
	}

	private void showKeyboard() {
		// The "flag" extra asks for the comment box to open with the keyboard. This runs after
		// every comment load, so the extra is cleared once the keyboard is shown.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			edittext.requestFocus();
			edittext.setFocusable(true);
			edittext.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so the extra is cleared below to keep a
			// later comment load from toggling the keyboard closed again.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			getIntent().putExtra("flag", false);
			Utils.logger("root", "show");
		}
	}

	/**
	 * Hides the keyboard through the focused view's window unless the window's soft input mode is
	 * SOFT_INPUT_STATE_HIDDEN. Nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		Utils.logger("root", "hide");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void setListener() {

		// The root layout reports its size changes to onSizeChanged, which resets the reply hint.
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
		dail.setOnClickListener(this);
		zan.setOnClickListener(this);
		send.setOnClickListener(this);
		send.setOnClickListener(this);

		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is enabled only while the box holds at least one character.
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

	/**
	 * Pushes columns into the views. The worker thread only checks columns and posts the real work
	 * to the UI thread, so when columns is null no view changes and the screen keeps its earlier
	 * state.
	 */
	private void set() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (columns != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// 赞
							if (columns.IsLove == 1) {
								zan.setSelected(true);
							} else {
								zan.setSelected(false);
							}
							zan.setText(columns.LoveCount + "");
							time_fabu.setText(DateUtils.getTimeDisplay(
									((MessageMarketColumns) columns).AddTime,
									MarketDetailActivity.this, false));
							content.setText(columns.Content);
							name.setText(columns.CreateName);
							if (columns.IsRenZheng == 1) {
								RenZhengUtils.setRZ(name,
										R.drawable.renzheng);
							} else {
								RenZhengUtils.setRZ(name, 0);
							}
							// A positive CreateAvatar is put into the image URL as a media id,
							// with avatarSize as both width and height, and the URL is also stored
							// as the view's tag. Otherwise DisplayImage is called with an empty
							// string.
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

							// ImgList is parsed as a JSON array of pictures. An empty array or
							// text that fails to parse hides the grid; otherwise a new
							// ItemPicAdapter is bound to it.
							try {
								JSONArray array = new JSONArray(
										columns.ImgList);
								int length = array.length();
								if (length <= 0) {
									gridview.setVisibility(View.GONE);
								} else {
									gridview.setVisibility(View.VISIBLE);
									picAdapter = new ItemPicAdapter(
											MarketDetailActivity.this, array,
											loader);
									gridview.setAdapter(picAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								gridview.setVisibility(View.GONE);
							}
							// The chat entry is hidden on the user's own message, which matches
							// the check in onClick.
							if (columns.CreateYid.equals(YID)) {
								findViewById(R.id.chat).setVisibility(
										View.GONE);
							} else {
								findViewById(R.id.chat).setVisibility(
										View.VISIBLE);
							}
							// The author sees the stored phone number as text. Other users get the
							// dial button only when IsShowPhone is 1 and the number passes
							// Utils.isMobileNO.
							if (columns.CreateYid.equals(YID)) {
								tel_one.setText(columns.Phone);
								tel_one.setVisibility(View.VISIBLE);
							} else if (columns.IsShowPhone == 1
									&& Utils.isMobileNO(columns.Phone)) {
								dail.setVisibility(View.VISIBLE);
							} else {
								dail.setVisibility(View.GONE);
							}

							// Tapping a comment or long-pressing it (below) opens
							// CommentContextMenu with request code 1. This happens only when the
							// viewer wrote the message or that comment. onActivityResult handles
							// the answer, and position indexes commentlists directly.
							commentListView
									.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											MessageCommentListColumns comment = commentlists
													.get(position);
											if (columns.CreateYid
													.equals(YID)
													|| comment.CreateYid
															.equals(YID)) {
												startActivityForResult(
														new Intent(
																MarketDetailActivity.this,
																CommentContextMenu.class)
																.putExtra(
																		"name",
																		comment.CreateYid)
																.putExtra(
																		"Id",
																		comment.Id),
														1);
											}
										}

									});

							commentListView
									.setOnItemLongClickListener(new OnItemLongClickListener() {

										@Override
										public boolean onItemLongClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											MessageCommentListColumns comment = commentlists
													.get(position);
											if (columns.CreateYid
													.equals(YID)
													|| comment.CreateYid
															.equals(YID)) {
												startActivityForResult(
														new Intent(
																MarketDetailActivity.this,
																CommentContextMenu.class)
																.putExtra(
																		"name",
																		comment.CreateYid)
																.putExtra(
																		"Id",
																		comment.Id),
														1);
											}
											// Returning true consumes the long press, so a normal
											// click does not follow it.
											return true;
										}
									});

							// 状态
							switch (columns.IsShow) {
							case 0:
								state.setVisibility(View.VISIBLE);
								findViewById(R.id.title_more).setVisibility(
										View.GONE);
								dail.setVisibility(View.GONE);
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
							default:
								break;
							}

						}
					});
				}
			}
		}).start();
	}

	/**
	 * Rebinds the comment list on the UI thread, so callers may be on any thread. It builds a
	 * fresh CommentAdapter each time, with this activity as its reply handler. A non-null list
	 * enables both pull directions; a null list hides the list and leaves only pull-down. The
	 * refresh always ends here, and then the keyboard is shown if the intent asked for it.
	 */
	private void setComment() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (commentlists != null) {
					commentAdapter = new CommentAdapter(commentlists, loader,
							MarketDetailActivity.this, YID);
					commentAdapter.setReply(MarketDetailActivity.this);
					commentListView.setAdapter(commentAdapter);
					commentListView.setVisibility(View.VISIBLE);
					scroll.setMode(Mode.BOTH);
					// Scrolls to the first comment of the newest page. With page 3 and 25
					// comments, (3-1)*10 = 20 < 25, so item 20 is selected; with 20 comments the
					// last item, 19, is selected instead.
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
					scroll.setMode(Mode.PULL_FROM_START);
					commentListView.setVisibility(View.GONE);
				}
				scroll.onRefreshComplete();
				showKeyboard();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 处理评论上下文菜单返回的删除和回复操作

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			switch (data.getIntExtra("flag", 0)) {
			case 1112:
				showComment(data.getLongExtra("Id", 0),
						data.getStringExtra("name"));
				break;
			case 1111:
				if (Utils.isConnected()) {
					final long id = data.getLongExtra("Id", 0);
					progress.setMessage("正在删除");
					progress.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (SQIpUtil.DELETE_COMMENT(id)) {
								// After a delete, page restarts at 1 and commentlists is replaced
								// by the first 10 comments rather than being patched.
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
										Toast.makeText(
												MarketDetailActivity.this,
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
			}
		}

	}

	// 获取详情
	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<MessageMarketColumns> lists = SQIpUtil
							.MESSAGEMARKET(0, 0, messageColumns.SourceId, YID,
									messageColumns.TypeId, 0, 0);
					// Only the first item of the result is used; a null result keeps the previous
					// columns, and set() then redraws from them.
					if (lists != null) {
						columns = lists.get(0);
					}
					set();
				}
			}).start();

			getComment();

		} else {
			scroll.onRefreshComplete();
			scroll.setMode(Mode.PULL_FROM_START);
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 弹出评论框
	private void showComment(final long mid, final String yid) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.set("");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String con = builder.get();
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(MarketDetailActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						progress.setMessage("正在发表");
						progress.show();

						// 新建发布评论线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								long id = SQIpUtil.PLFB(
										messageColumns.SourceId,
										messageColumns.TypeId, mid, YID, yid,
										yid, con);
								if (id >= 0) {
									page = 1;
									List<MessageCommentListColumns> lists = SQIpUtil
											.PLLB(page, 10,
													messageColumns.SourceId,
													messageColumns.TypeId);
									commentlists = lists;
									// setComment posts itself to the UI thread, so it can be
									// called from this worker thread.
									setComment();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MarketDetailActivity.this,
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
													MarketDetailActivity.this,
													"评论失败", Toast.LENGTH_SHORT)
													.show();
											progress.dismiss();
										}
									});
								}
							}
						}).start();
					} else {
						Toast.makeText(MarketDetailActivity.this,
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
	 * Fetches one page of 10 comments for the current page on a worker thread. Page 1 replaces
	 * commentlists, even with null. A later page is appended to a new copy of the list, and the
	 * old list object is left as it was. If the new page or the existing list is null, page steps
	 * back, for example from 3 to 2, and a no-data toast is shown. setComment runs in every case.
	 */
	private void getComment() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MessageCommentListColumns> temp = SQIpUtil.PLLB(page, 10,
						messageColumns.SourceId, messageColumns.TypeId);
				if (page == 1) {
					commentlists = temp;
				} else {
					if (temp != null && commentlists != null) {
						commentlists = new ArrayList<MessageCommentListColumns>(
								commentlists);
						commentlists.addAll(temp);
					} else {
						page--;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MarketDetailActivity.this,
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
			// Chat opens only for another user's message. The author id is lowercased for
			// ChatActivity, and the avatar media id is passed as a string.
			if (columns != null && !columns.CreateYid.equals(YID)) {
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", columns.CreateYid.toLowerCase()).putExtra(
						"nickName", columns.CreateName).putExtra("mediaId",
						columns.CreateAvatar + ""));
			}
			break;
		case R.id.ok:
			if (Utils.isConnected()) {
				// Deleting the whole message goes ahead only while the author menu button is
				// shown, which set() allows only on the author's own visible message. On success,
				// setData reloads the detail and both popups close.
				if (findViewById(R.id.title_more).isShown()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (SQIpUtil.XXSC(YID, messageColumns.SourceId,
									messageColumns.TypeId, 0)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setData();
										Toast.makeText(
												MarketDetailActivity.this,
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
										Toast.makeText(
												MarketDetailActivity.this,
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
		case R.id.back:
			finish();
			break;
		case R.id.title_more:
			enablepop1(false);
			break;
		case R.id.zan:// 点击赞，先更新界面，提交失败时恢复
			if (columns == null)
				break;
			if (Utils.isConnected()) {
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
						// The new IsLove value is sent, and a negative return undoes the toggle.
						// For example, a like turns IsLove 0 and LoveCount 5 into 1 and 6, and a
						// failure turns them back to 0 and 5.
						long id = SQIpUtil.MessageOperation(
								messageColumns.SourceId, columns.CreateYid,
								messageColumns.TypeId, YID, 0, columns.IsLove);
						if (id < 0) {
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
									Toast.makeText(MarketDetailActivity.this,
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

		case R.id.boda:
			try {
				// Opens the dialer with the number filled in instead of placing the call. Any
				// exception, such as no app handling ACTION_DIAL, becomes a toast.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + columns.Phone));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "未找到拨号程序", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit:
			// Edit opens MarketEditActivity with a new SSPTypeColumns under the "UID" key. It is
			// built from the message's type id and name, with Mark set to 3.
			SSPTypeColumns type = new SSPTypeColumns();
			type.Id = messageColumns.TypeId;
			type.ShowName = messageColumns.TypeName;
			type.Mark = 3;
			startActivity(new Intent(MarketDetailActivity.this,
					MarketEditActivity.class).putExtra("UID", type));
			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.comment_send:
			final String con = edittext.getText().toString();
			// The hint tells the two modes apart. The default hint posts a top-level comment with
			// parent id 0 and the message author as target. Any other hint, set by relay, posts a
			// reply to mmmmmid and replyYid and restores the default hint on success.
			if ("发表评论".equals(edittext.getHint())) {
				if (columns == null)
					break;
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						progress.setMessage("正在发表");
						progress.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								long id = SQIpUtil.PLFB(messageColumns.SourceId,
										messageColumns.TypeId, 0, YID, "",
										columns.CreateYid, con);
								if (id >= 0) {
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
													MarketDetailActivity.this,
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
													MarketDetailActivity.this,
													"评论失败", Toast.LENGTH_SHORT)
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
				}
			} else {
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isConnected()) {
						progress.setMessage("正在发表");
						progress.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								long id = SQIpUtil.PLFB(messageColumns.SourceId,
										messageColumns.TypeId, mmmmmid, YID,
										replyYid, replyYid, con);

								if (id >= 0) {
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
											edittext.setHint("发表评论");
											Toast.makeText(
													MarketDetailActivity.this,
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
													MarketDetailActivity.this,
													"评论失败", Toast.LENGTH_SHORT)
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
				}

			}
			break;
		case R.id.cancel1:
			enablepop1(true);
			break;
		case R.id.close:
			// Close reuses the shared confirmation popup, setting its text before showing it.
			text.setText("删除信息");
			enable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * The flag works in reverse: true dismisses the confirmation popup and false shows it centred
	 * over the root container.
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
	 * Same reversed flag for the author's action menu: true dismisses it and false shows it.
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
		// Clears the image loader's cache before the activity is destroyed.
		if (loader != null)
			loader.clearCache();
		super.onDestroy();
	}

	@Override
	public void relay(long mid, String yid, String createName) {
		edittext.setHint("回复" + createName + ":");
		mmmmmid = mid;
		replyYid = yid;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Utils.logger("www", h + "   " + oldh + "   " + (h - oldh));
		// Only growth of the root layout resets the hint. For example, h 1200 after oldh 700 gives
		// 500 > 0, as when the soft keyboard closes under a resizing layout, and an unsent reply
		// falls back to a top-level comment. Shrinking keeps reply mode.
		if ((h - oldh) > 0) {
			edittext.setHint("发表评论");
		}
	}
}

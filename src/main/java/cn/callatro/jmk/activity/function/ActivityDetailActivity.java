/*
 * Shows one activity's details and its paged comment list, and lets the viewer like it, join or
 * leave it, end or cancel it as its creator, chat with or dial the creator, and post or reply to
 * comments. init reads the MessageColumns passed in the intent, whose SourceId and TypeId key
 * every server call. setData loads the detail into columns and then starts getComment, which loads
 * comments 10 per page into commentlists. set and setComment then bind these to the views on the
 * UI thread. Every server call runs on a new Thread and posts its result back with runOnUiThread.
 * initWeight must run before setListener, because setListener registers clicks on views and popups
 * that initWeight creates.
 */
package cn.callatro.jmk.activity.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.CommentAdapter;
import cn.callatro.jmk.adapter.CommentAdapter.Reply;
import cn.callatro.jmk.adapter.ItemPicAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageCommentListColumns;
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

public class ActivityDetailActivity extends BaseActivity implements OnClickListener, Reply, OnSizeChangedListener{
	/**
	 * Content of the operation popup (popwindow1), which holds the edit, close and cancel1
	 * buttons; it is shown from title_more.
	 */
	private View pop1;
	private PopupWindow popwindow1;//编辑活动popwindow
	/**
	 * Set by relay() and read by comment_send when the edit box is in reply mode: replyMid is the
	 * parent comment and replyYid the user being replied to.
	 */
	private long replyMid;
	private String replyYid;
	
	private TextView close;
	/**
	 * Content of the confirm popup: text shows one entry of strings and ok performs the matching
	 * action.
	 */
	private View popView;
	private PopupWindow popupWindow;
	private TextView text;
	Button ok;
	private MyGridView gridview;
	ImageLoader loader;
	private TextView zan;
	private TextView name;
	private TextView time_fabu;
	private TextView theme;
	private TextView time;
	private TextView content;
	private TextView people;
	private Button dail;
	private Button look;
	private ImageView avatar;
	private MessageColumns messageColumns;
	MessageActivityColumns columns;
	TextView tel_one;
	ListView commentListView;
	List<MessageCommentListColumns> commentlists;
	CommentAdapter commentAdapter;
	EditText edittext;
	private ProgressDialog progress;
	TextView send;
	private TextView state;
	/**
	 * Avatar size in pixels, used as both w and h in the avatar image URL.
	 */
	int wh;
	ItemPicAdapter picAdapter;
	private TextView pinglun;
	 private PullToRefreshScrollView scroll;
	@Override
	protected void init() {
		// The parcel under "UID" supplies SourceId, TypeId, TypeName and CreateYid for every
		// request, so it must be present before any load starts.
		messageColumns=getIntent().getParcelableExtra("UID");
		loader = new ImageLoader(this);
		wh = getResources().getDimensionPixelOffset(
				R.dimen.avatar_wh);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_huodong_detail);
		state = (TextView) findViewById(R.id.state);
		((TextView) findViewById(R.id.title_name)).setText("详情");

		//报名，撤销活动popuwindow
		popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        // Full-screen and focusable, so the popup takes touches while it is shown.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A color of 0 is fully transparent; the same drawable is shared by both popups.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        
        pop1=LayoutInflater.from(this).inflate(R.layout.popwindow_huodong_operate, null);
        popwindow1=new PopupWindow(pop1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popwindow1.setBackgroundDrawable(dw);
		
         
        zan=(TextView) findViewById(R.id.zan);
        name=(TextView) findViewById(R.id.name);
        
        time_fabu=(TextView) findViewById(R.id.time_fabu);
		theme=(TextView) findViewById(R.id.theme);
		time=(TextView) findViewById(R.id.time);
		content=(TextView) findViewById(R.id.content);
		people=(TextView) findViewById(R.id.people);
		dail=(Button) findViewById(R.id.boda);
		look=(Button) findViewById(R.id.look);
		avatar=(ImageView) findViewById(R.id.avatar);
		gridview=(MyGridView) findViewById(R.id.gridview);
		pinglun=(TextView) findViewById(R.id.pingl);
		commentListView=(ListView) findViewById(R.id.commentlist);
		close=(TextView) pop1.findViewById(R.id.close);
		text=(TextView) popView.findViewById(R.id.text);
		tel_one=(TextView) findViewById(R.id.tel_one);
		findViewById(R.id.title_more).setVisibility(View.GONE);
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		ok=(Button) popView.findViewById(R.id.ok);
		scroll = (PullToRefreshScrollView) findViewById(R.id.scroll);// 找该组件，通过ID找
		// The arguments (false, true) select only the end (pull-up) loading layout, so these
		// labels apply to loading more comments, not to the pull-down refresh.
		scroll.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		scroll.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		scroll.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		scroll.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Pulling starts disabled; setComment switches to BOTH or PULL_FROM_START once a comment
		// load finishes, and setData does the same when offline.
		scroll.setMode(Mode.DISABLED);// 设置模式
		scroll.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts at page 1 and reloads both the detail and the comments
				// through setData.
				page = 1;
				setData();//刷新后重设 
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up moves to the next page; getComment moves page back if that page comes
				// back null.
				page++;
				// 执行上拉刷新的操作
				getComment();
			}
		});
		edittext=(EditText) findViewById(R.id.comment_edit);
		send=(TextView) findViewById(R.id.comment_send);
	}
	
	/**
	 * Reply dialog opened by onActivityResult for flag 1112: mid is the comment Id and yid is the
	 * CreateYid that set() put under "name". On success it reloads only page 1 of the comments.
	 */
	private void showComment(final long mid,final String yid) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				ActivityDetailActivity.this);
		builder.set("");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, int which) {
				final String con = builder.get();
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(ActivityDetailActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isConnected()){
					progress.setMessage("正在发表");
					progress.show();
					new Thread(new Runnable() {

						public void run() {
							// yid is passed as both the reply user and the target user, unlike a
							// top-level comment, which targets the activity creator.
							long b = SQIpUtil.PLFB(messageColumns.SourceId,
									messageColumns.TypeId, mid,
									YID, yid,yid, con);
							// A result of 0 or above counts as success here, while
							// MessageOperation results must be above 0.
							if (b >= 0) {

								page=1;
								List<MessageCommentListColumns> list=SQIpUtil.PLLB(page, 10, messageColumns.SourceId, messageColumns.TypeId);
								commentlists=list;
								// setComment posts its own work with runOnUiThread, so calling it
								// from this worker thread still updates views on the UI thread.
								setComment();
								runOnUiThread(new Runnable() {

									public void run() {
										Toast.makeText(ActivityDetailActivity.this,
												"评论成功", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										progress.dismiss();
									}
								});

							} else
								runOnUiThread(new Runnable() {

									public void run() {
										Toast.makeText(ActivityDetailActivity.this,
												"评论失败", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									}
								});
						}
					}).start();
				}else{
					Toast.makeText(ActivityDetailActivity.this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the comment item click handlers in set(); flag 1111 deletes
		// the comment and 1112 opens the reply dialog.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			switch (data.getIntExtra("flag", 0)) {
			case 1111:
				if(Utils.isConnected()){
					final long id = data.getLongExtra("Id", 0);
					progress.setMessage("正在删除");
					progress.show();
					new Thread(new Runnable() {

						public void run() {
							boolean b = SQIpUtil.DELETE_COMMENT(id);
							if (b) {
								// After a delete the list is reset to page 1, so any further pages
								// the user had loaded are dropped until they pull up again.
								page=1;
								List<MessageCommentListColumns> list=SQIpUtil.PLLB(page, 10, messageColumns.SourceId, messageColumns.TypeId);
								commentlists=list;
								runOnUiThread(new Runnable() {
									public void run() {
										
										setComment();
										progress.dismiss();
									}
								});
							} else
								runOnUiThread(new Runnable() {

									public void run() {
										Toast.makeText(ActivityDetailActivity.this,
												"删除失败", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									}
								});

						}
					}).start();
				}else{
					Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
					}
					break;
			case 1112:
				showComment(data.getLongExtra("Id", 0),data.getStringExtra("name"));
				break;
			}
		}
	}
	private void showKeyboard(){
		// The boolean intent extra "flag" asks for the keyboard to open once when the comments
		// first show.
		Utils.logger("root",getIntent().getBooleanExtra("flag", false)+"    flag   ");
		if(getIntent().getBooleanExtra("flag", false)){
			edittext.setFocusable(true);  
			edittext.setFocusableInTouchMode(true);  
			edittext.requestFocus(); 
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			// The extra is cleared after the first use; otherwise every later setComment,
			// including each pull refresh, would toggle the keyboard again.
			getIntent().putExtra("flag", false);
		}
	}
	/**
	 * Clears the same one-shot "flag" extra, then hides the keyboard only when the window's soft
	 * input mode is not STATE_HIDDEN and some view has focus, since the window token comes from
	 * that view.
	 */
	private void hideKeyboard(){
		getIntent().putExtra("flag", false);
		Utils.logger("root","hideKeyboard,isfirst:"+getIntent().getBooleanExtra("flag", false)+"    flag");
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getCurrentFocus()!=null){  
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
           } 
	}
	
	/**
	 * Reply callback from CommentAdapter: it switches the edit box into reply mode by changing its
	 * hint. comment_send tells the modes apart by comparing the hint with "发表评论", and
	 * onSizeChanged restores that hint.
	 */
	@Override
	public void relay(long mid,String yid,String createName) {
		edittext.setHint("回复"+createName+":");
		replyMid=mid;
		replyYid=yid;
	}

	protected void setListener() {
		// The root layout reports size changes to onSizeChanged, which resets the reply hint.
		CustomRelativeLayout activityRootView=(CustomRelativeLayout) findViewById(R.id.container);
		activityRootView.setOnSizeChangedListener(this);
		// Every click goes to onClick, which dispatches on the view id.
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
		look.setOnClickListener(this);
		send.setOnClickListener(this);
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send is enabled only while the box has text; the empty-text checks in onClick
				// still guard any other path.
				send.setEnabled(s.length()>0);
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
	 * Spawns a thread only to check columns and hop back to the UI thread, where all detail views
	 * are bound from columns. It is called again after each setData, so every state-dependent view
	 * is set explicitly in both branches.
	 */
	private void set() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(columns!=null){
							runOnUiThread(new Runnable(){
								
				@Override
			public void run() {
				// IsLove 1 marks the activity as liked by the viewer; the selected state drives
				// the like icon and the zan click toggles it.
				if(columns.IsLove==1)zan.setSelected(true);
				else zan.setSelected(false);
				zan.setText(columns.LoveCount+"");	
				time_fabu.setText(DateUtils.getTimeDisplay(columns.AddTime, ActivityDetailActivity.this,false));
				people.setText(columns.PartCount+"");
				theme.setText(columns.Title);
				content.setText(columns.Content);
				name.setText(columns.CreateName);
				if(columns.IsRenZheng==1)RenZhengUtils.setRZ(name, R.drawable.renzheng);
				else RenZhengUtils.setRZ(name, 0);
				time.setText(DateUtils.getDotAllTime(columns.ATime));
				if (columns.CreateAvatar > 0) {
					// The URL requests a wh×wh image for the creator's media id; the URL is also
					// kept as the view tag.
					String avatarString = String.format(IpUtil.YH_API	+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
									wh, wh,columns.CreateAvatar);
					avatar.setTag(avatarString);
					loader.DisplayImage(avatarString, avatar, false);
				} else {
					
					loader.DisplayImage("", avatar, false);
				}
				avatar.setVisibility(View.VISIBLE);	
				JSONArray json;
				try {
					// ImgList is parsed as a JSON array of pictures; an empty array or a parse
					// failure hides the grid.
					json = new JSONArray(columns.ImgList);
					int count = json.length();
					if(count>0){
					gridview.setVisibility(View.VISIBLE);
					
					picAdapter = new ItemPicAdapter(ActivityDetailActivity.this,json,loader);
					gridview.setAdapter(picAdapter);
					}else{
					gridview.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					gridview.setVisibility(View.GONE);
				}
				
				// Chat is hidden when YID equals CreateYid, that is when the viewer created the
				// activity.
				if(columns.CreateYid.equals(YID))findViewById(R.id.chat).setVisibility(View.GONE);
				else findViewById(R.id.chat).setVisibility(View.VISIBLE);
				if(columns.CreateYid.equals(YID)){
					tel_one.setText(columns.Phone);
					look.setText("  查看  ");
					// For the creator, close reads "end" when someone has joined and "cancel"
					// otherwise, matching the HDOver status that ok sends.
					if(columns.PartCount>0){
						close.setText("结束活动");
					}else {
						close.setText("取消活动");
					}
					// The creator's look button opens the participant list, so it is disabled
					// while PartCount is 0 or less.
					if(columns.PartCount<=0){
						look.setEnabled(false);
					}else{
						look.setEnabled(true);
					}
				}
				else {
					// For other viewers look toggles between join and leave according to IsPart.
					if(columns.IsPart==1)look.setText("退出活动");
					else  look.setText("报名参加");
					look.setEnabled(true);
				}
				// Only the activity creator or the comment author opens CommentContextMenu, with
				// request code 1, whose result is handled in onActivityResult. The listeners are
				// replaced on each set() call.
				commentListView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MessageCommentListColumns c=commentlists.get(position);
						if(columns.CreateYid.equals(YID)||c.CreateYid.equals(YID))
						startActivityForResult(
								new Intent(ActivityDetailActivity.this,
										CommentContextMenu.class).putExtra("name", c.CreateYid).putExtra("Id", c.Id), 1);
									
					}
				});

				commentListView
						.setOnItemLongClickListener(new OnItemLongClickListener() {

							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								MessageCommentListColumns c=commentlists.get(position);
								if(columns.CreateYid.equals(YID)||c.CreateYid.equals(YID))
								startActivityForResult(
										new Intent(ActivityDetailActivity.this,
												CommentContextMenu.class).putExtra("name", c.CreateYid).putExtra("Id", c.Id), 1);
								// Returning true consumes the long click even when no menu opens,
								// so a plain click does not follow it.
								return true;
							}
						});
				// Per the branch comments, Status 3 is cancelled and 4 is ended; both hide join,
				// dial and the operation menu, and show the phone only when IsShowPhone is 1.
				switch(columns.Status){	
				case 3:
					//取消
					state.setText("已取消");
					state.setVisibility(View.VISIBLE);
					look.setVisibility(View.GONE);
					dail.setVisibility(View.GONE);
					if(columns.IsShowPhone==1){
						tel_one.setVisibility(View.VISIBLE);
						tel_one.setText(columns.Phone);
					}
					findViewById(R.id.title_more).setVisibility(View.GONE);
					break;
				case 4:
					//结束
					if(columns.IsShowPhone==1){
						tel_one.setVisibility(View.VISIBLE);
						tel_one.setText(columns.Phone);
					}
					state.setText("已结束");
					state.setVisibility(View.VISIBLE);
					look.setVisibility(View.GONE);
					dail.setVisibility(View.GONE);
					findViewById(R.id.title_more).setVisibility(View.GONE);
					break;
				default:
					//进行中
					state.setVisibility(View.GONE);
					look.setVisibility(View.VISIBLE);
					// In progress, the creator gets the operation menu and sees the phone text.
					// Others get the dial button only if IsShowPhone is 1 and Phone is non-empty
					// and passes Utils.isMobileNO.
					if(YID.equals(columns.CreateYid)){
						//我创建的
						findViewById(R.id.title_more).setVisibility(View.VISIBLE);
						tel_one.setVisibility(View.VISIBLE);
						dail.setVisibility(View.GONE);
						
					}else{
						//不是我创建的
						tel_one.setVisibility(View.GONE);
						findViewById(R.id.title_more).setVisibility(View.GONE);
						if(columns.IsShowPhone==1&&!TextUtils.isEmpty(columns.Phone)&&Utils.isMobileNO(columns.Phone))
						dail.setVisibility(View.VISIBLE);
						else dail.setVisibility(View.GONE);
					}
				}
				
		
					}
				});
				
			}
			}
			}).start();
	
	}
	/**
	 * Rebuilds the adapter from commentlists on the UI thread after every load, ends the pull
	 * refresh, and may open the keyboard once. A null list hides the comments and allows only
	 * pull-down.
	 */
	private void setComment(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(commentlists!=null){
				commentAdapter=new CommentAdapter(commentlists,
						loader, ActivityDetailActivity.this, YID);
				commentAdapter.setReply(ActivityDetailActivity.this);
				commentListView.setAdapter(commentAdapter);
				commentListView.setVisibility(View.VISIBLE);
				scroll.setMode(Mode.BOTH);
				// This scrolls to the first item of the newest page. For page 3 the index is 20:
				// with 25 comments it selects 20, and with 20 or fewer it selects the last item.
				if(((page-1)*10)<commentlists.size()){
					try {
						commentListView.setSelection(((page-1)*10));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else commentListView.setSelection(commentlists.size()-1);
				}else{
					commentListView.setAdapter(null);
					scroll.setMode(Mode.PULL_FROM_START);//单向下拉刷新
					commentListView.setVisibility(View.GONE);
				}
				scroll.onRefreshComplete();
				showKeyboard();
			}
		});
	}
	@Override
	public void setData() {
		super.setData();
		if(Utils.isConnected()){
		new Thread(new Runnable() {

			public void run() {
		List<MessageActivityColumns> m=SQIpUtil.MESSAGEACTIVITY(0, 0, messageColumns.SourceId, YID, messageColumns.TypeId, 0, 0);
		if(m!=null){
			columns=m.get(0);
			set();
		}
		// The comment load starts even when the detail request returned null; getComment runs on
		// its own thread.
		getComment();
			}
		}).start();
		}else{
			scroll.onRefreshComplete();//上拉下拉完成
			scroll.setMode(Mode.PULL_FROM_START);//单向下拉刷新
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fetches one page of 10 comments. Page 1 replaces commentlists, and a null result then hides
	 * the list; later pages are appended.
	 */
	private void getComment(){
		new Thread(new Runnable() {

			public void run() {
		List<MessageCommentListColumns> list=SQIpUtil.PLLB(page, 10, messageColumns.SourceId, messageColumns.TypeId);
			if(page==1){
				commentlists=list;
			}else{
				if(list!=null&&commentlists!=null){
					// Appending to a new copy leaves the list held by the current adapter
					// unchanged until setComment swaps in a new adapter.
					commentlists=new ArrayList<MessageCommentListColumns>(commentlists);
					commentlists.addAll(list);
					
				}else {
					// If page 2 comes back null, page returns to 1, so the next pull-up asks for
					// page 2 again. A non-null empty page is appended as nothing and page stays
					// advanced.
					page--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityDetailActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			setComment();
			}
		}).start();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.avatar:
		case R.id.name:
		case R.id.chat:
			// The avatar, the name and chat all open ChatActivity with the creator, using the
			// lowercased CreateYid as userId, and never for the viewer's own activity.
			if(columns!=null&&!columns.CreateYid.equals(YID))
			startActivity(new Intent(ActivityDetailActivity.this, ChatActivity.class).putExtra(
					"userId", columns.CreateYid.toLowerCase())
					.putExtra("nickName", columns.CreateName)
					.putExtra("mediaId", columns.CreateAvatar+""));
			break;
		case R.id.ok:
			if(Utils.isConnected()){
			// ok is disabled at once to block repeat taps; enable() re-enables it whenever the
			// popup closes.
			ok.setEnabled(false);//button按钮不可点击
			// title_more is visible only for the creator of an in-progress activity, per set(), so
			// this picks end or cancel over join or leave.
			if(findViewById(R.id.title_more).isShown()){
				//判断撤销活动/结束活动是否显示	
				new Thread(new Runnable() {
                    @Override
					public void run() {
                    	// With participants the activity is ended (status 4), otherwise cancelled
                    	// (status 3), the same PartCount test that chose the close label and the
                    	// confirm text.
                    	if(columns.PartCount>0){
	                		boolean b=SQIpUtil.HDOver(YID, messageColumns.SourceId, messageColumns.TypeId,4);
	                		if(b){
	                			runOnUiThread(new Runnable() {
	                                @Override
									public void run() {
	                                	// setData reloads the detail so the state label and
	                                	// buttons reflect the new status.
	                                	setData();
	                                	
	                    				Toast.makeText(ActivityDetailActivity.this, "活动已结束", Toast.LENGTH_SHORT).show();
	                    			    enable(true);//回到弹出popwindow前点击的界面
	                                	enablepop1(true);
	                                	
	                                }
	                            });
	                		}else{
	                			runOnUiThread(new Runnable() {
	                                @Override
									public void run() {
	                                	Toast.makeText(ActivityDetailActivity.this, "活动无法结束", Toast.LENGTH_SHORT).show();
	                                	enable(true);//回到弹出popwindow前点击的界面
	                                	enablepop1(true);	                                	
	                                }
	                            });
	                		}
                    	}else{
	                		boolean b=SQIpUtil.HDOver(YID, messageColumns.SourceId, messageColumns.TypeId,3);
	                		if(b){
	                			runOnUiThread(new Runnable() {
	                                @Override
									public void run() {
	                                	setData();
	                    				Toast.makeText(ActivityDetailActivity.this, "活动已取消", Toast.LENGTH_SHORT).show();
	                    				enable(true);
	                    				enablepop1(true);
	                                }
	                            });
	                		}else{
	                			runOnUiThread(new Runnable() {
	                                @Override
									public void run() {
	                                	Toast.makeText(ActivityDetailActivity.this, "活动无法取消", Toast.LENGTH_SHORT).show();
	                                	enable(true);
	                                	enablepop1(true);
	            				
	                                }
	                            });
	                		}}

					}
				}).start();
			}else{//报名活动或者退出活动
				new Thread(new Runnable() {

					public void run() {
                        // IsPart 1 sends operation 2 (leave) with columns.CreateYid; otherwise
                        // operation 1 (join) with messageColumns.CreateYid. Only a result above 0
                        // counts as success.
                        if (columns.IsPart==1) {
							long b = SQIpUtil.MessageOperation(
									messageColumns.SourceId,
									columns.CreateYid,
									messageColumns.TypeId, YID, 2, 0);
							if (b > 0) {
								
								runOnUiThread(new Runnable() {
                                    @Override
									public void run() {
                                    	setData();
                                    	Toast.makeText(ActivityDetailActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                                    	enable(true);
                                    }
                                });
							} else {
								runOnUiThread(new Runnable() {
                                    @Override
									public void run() {
                                    	Toast.makeText(ActivityDetailActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                                    	enable(true);
                                    }
                                });
							}
						}else{
							long b = SQIpUtil.MessageOperation(
									messageColumns.SourceId,
									messageColumns.CreateYid,
									messageColumns.TypeId, YID, 1, 0);
							if (b > 0) {
								runOnUiThread(new Runnable() {
                                    @Override
									public void run() {
                                    	setData();
                                    	Toast.makeText(ActivityDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                                    	enable(true);
                  
                                    }
                                });
							} else {
								runOnUiThread(new Runnable() {
                                    @Override
									public void run() {
                                    	Toast.makeText(ActivityDetailActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                                    	enable(true);
                                    }
                                });
							}
						}
					}
				}).start();
			}
			}else{
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				// Offline, the confirm popup closes and ok is re-enabled without any request.
				enable(true);
				}
			break;

		case R.id.back:
			finish();
			break;
		case R.id.title_more:
			// Shows the operation popup, since false means show in enablepop1.
			enablepop1(false);
			break;
		case R.id.zan:
			if(columns==null)
				break;
			if(Utils.isConnected()){
				// Optimistic toggle: IsLove 0 with LoveCount 5 becomes 1 and 6 at once, and the
				// view updates before the request.
				if (columns.IsLove == 1) {
					columns.IsLove = 0;
					columns.LoveCount = columns.LoveCount - 1;
				} else {
					columns.LoveCount++;
					columns.IsLove = 1;
				}
				zan.setSelected(!zan.isSelected());
				zan.setText(columns.LoveCount + "");
				new Thread(new Runnable() {

					public void run() {
						// Operation 0 sends the new IsLove value. A negative result reverses the
						// toggle, so 1 and 6 return to 0 and 5, with a failure toast.
						long b = SQIpUtil.MessageOperation(
								messageColumns.SourceId,
								columns.CreateYid,
								messageColumns.TypeId, YID, 0, columns.IsLove);
						if (b < 0)
							runOnUiThread(new Runnable() {

								public void run() {
									if (columns.IsLove == 1) {
										columns.IsLove = 0;
										columns.LoveCount = columns.LoveCount - 1;
									} else {
										columns.LoveCount++;
										columns.IsLove = 1;
									}
									zan.setSelected(!zan.isSelected());
									zan.setText(columns.LoveCount + "");
									Toast.makeText(ActivityDetailActivity.this,
											"操作失败", Toast.LENGTH_SHORT).show();
								}
							});
					}
				}).start();
			}else{
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.boda:
			try{
				// ACTION_DIAL only opens the dialer with the number filled in; the catch covers
				// devices with no app for the intent.
				Intent intent = new Intent(
				"android.intent.action.DIAL", Uri.parse("tel:" + columns.Phone));
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "未找到拨号程序", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit://编辑活动
			//跳转到编辑活动界面
			SSPTypeColumns type = new SSPTypeColumns();
			// The edit screen receives an SSPTypeColumns built from this message's type with Mark
			// 1, under the same "UID" key this screen reads.
			type.Id = messageColumns.TypeId;
			type.ShowName = messageColumns.TypeName;
			type.Mark = 1;
              startActivity(new Intent(this,ActivityEditActivity.class).putExtra("UID", type));
			break;
		case R.id.look:
			// The creator opens the participant list for this SourceId; others get the confirm
			// popup with leave (strings[1]) or join (strings[0]).
			if(columns.CreateYid.equals(YID)){
			startActivity(new Intent(this, ActivityFollower.class).putExtra("SourceId", columns.SourceId));
			}else {
				if(columns.IsPart==1)text.setText(strings[1]);
				else text.setText(strings[0]);
				enable(false);
			}
			break;
		case R.id.cancel:
			enable(true);
			break;
		case R.id.comment_send:
			String con=edittext.getText().toString();
			// The hint tells the mode: the default hint posts a top-level comment, and any other
			// hint, set by relay(), posts a reply.
			if("发表评论".equals(edittext.getHint())){
				if(columns==null)
					break;
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isConnected()){
					progress.setMessage("正在发表");
					progress.show();
					new Thread(new Runnable() {

						public void run() {
							
							// A top-level comment has parent 0, an empty reply user and the
							// activity creator as target.
							long b = SQIpUtil.PLFB(messageColumns.SourceId,
									messageColumns.TypeId, 0,
									YID, "",columns.CreateYid, con);
							if (b >= 0) {

								page=1;
								List<MessageCommentListColumns> list=SQIpUtil.PLLB(page, 10, messageColumns.SourceId, messageColumns.TypeId);
								commentlists=list;
								setComment();
								runOnUiThread(new Runnable() {

									public void run() {
										edittext.setText("");
										Toast.makeText(ActivityDetailActivity.this,
												"评论成功", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									}
								});

							} else
								runOnUiThread(new Runnable() {

									public void run() {
										Toast.makeText(ActivityDetailActivity.this,
												"评论失败", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									}
								});
						}
					}).start();
				}else{
					Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
					}
			}else{
				if (TextUtils.isEmpty(con)) {
					Toast.makeText(this, "请输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(Utils.isConnected()){
					progress.setMessage("正在发表");
					progress.show();
					new Thread(new Runnable() {

						public void run() {
							
							// A reply uses replyMid as parent and replyYid as both reply and
							// target user, as showComment does.
							long b = SQIpUtil.PLFB(messageColumns.SourceId,
									messageColumns.TypeId, replyMid,
									YID,replyYid, replyYid, con);
							if (b >= 0) {

								page=1;
								List<MessageCommentListColumns> list=SQIpUtil.PLLB(page, 10, messageColumns.SourceId, messageColumns.TypeId);
								commentlists=list;
								setComment();
								runOnUiThread(new Runnable() {

									public void run() {
										edittext.setText("");
										// Restoring the default hint leaves reply mode, so the
										// next send is a top-level comment.
										edittext.setHint("发表评论");
										Toast.makeText(ActivityDetailActivity.this,
												"评论成功", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									 }
									});

							} else
								runOnUiThread(new Runnable() {

									public void run() {
										Toast.makeText(ActivityDetailActivity.this, 
												"评论失败", Toast.LENGTH_SHORT).show();
										progress.dismiss();
									}
								});
						}
					}).start();
				}else{
					Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
					}
			}
			
			break;
		case R.id.cancel1:
			
			enablepop1(true);
			break;
		case R.id.close:
			// The confirm text uses the same PartCount test as the ok handler, so the question
			// shown matches the action taken.
			if(columns.PartCount>0){
				text.setText(strings[2]);
			}else{
				text.setText(strings[3]);
			}
			
			enable(false);
			break;
		}

	}
	/**
	 * Confirm texts by index: 0 join, 1 leave, 2 end, 3 cancel.
	 */
	private String[] strings={"确认报名参加当前活动？","确认退出当前活动？","确认结束当前活动？","确认取消当前活动？"};
	/**
	 * 设置显示与否
	 *   true：隐藏
	 *   false：显示
	 * @param flag
	 */
	private void enable(boolean flag){
		// ok is re-enabled on both show and hide, so each path that disabled it in onClick
		// restores it through this call.
		ok.setEnabled(true);
		if(flag){
			popupWindow.dismiss();
		}else{
			popupWindow.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
		}
	}
	private void enablepop1(boolean flag){
		// Same meaning as enable for the operation popup: true dismisses it, false shows it
		// centered over the container.
		if(flag){
			popwindow1.dismiss();
		}else{
			popwindow1.showAtLocation((View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
		}
	}

	protected void onDestroy() {

		// The image cache of this screen's loader is cleared before the activity is torn down.
		if (loader != null) {
			loader.clearCache();
		}
		super.onDestroy();
	}

	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Utils.logger("www",h+"   "+oldh+"   "+(h-oldh));		
		// The text box's hint returns to the default only when the layout height grows, e.g. from
		// 900 to 1600 pixels; a shrink leaves a pending reply hint in place.
		if (h - oldh > 0) {
			edittext.setHint("发表评论");
		} 
	}
	
	
}

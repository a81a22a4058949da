/*
 * Popup activity for a chat partner, read from the username extra. It labels the block and follow
 * buttons from the SDK blacklist and the app contact list, and returns an action code in the type
 * extra. The codes are 1 unblock, 2 block, 3 unfollow, 4 follow and 5 delete. Codes 1 to 3 go
 * through the confirmation panel, which returns the pending type field; codes 4 and 5 return at
 * once.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo2.R;

import java.util.List;
import java.util.Map;

/**
 * 色块弹出框
 *
 */
public class ChatContextMenu extends BaseActivity {

	private LinearLayout linear;
	private TextView guanzhu;
	private TextView pingbi;
	private RelativeLayout popwindow;
	private TextView text;
	
	private String username;
	/**
	 * Holds the action picked before the confirmation panel opens; the ok button returns it.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_chat_context_menu);
		linear=(LinearLayout) findViewById(R.id.linear);
		popwindow=(RelativeLayout) findViewById(R.id.popwindow);
		text=(TextView) popwindow.findViewById(R.id.text);
		username=getIntent().getStringExtra("username");
		if(username==null){
			// finish() does not stop onCreate, so the else branch is what keeps a null username
			// from being used.
			finish();
		}else{
			pingbi=(TextView)findViewById(R.id.pingbi);
			guanzhu=(TextView)findViewById(R.id.guanzhu);
			
			List<String> blacks=EMContactManager.getInstance().getBlackListUsernames();
			if(blacks!=null&&blacks.contains(username)){
				pingbi.setText("取消屏蔽");
			}else{
				pingbi.setText("屏蔽此人消息");
			}
			
			Map<String, User> contacts=DemoApplication.getInstance().getContactList();
			// The contact check tries three spellings. For "Abc", keys "Abc", "abc" or "ABC"
			// match, but "aBc" does not.
			if(contacts!=null&&(contacts.containsKey(username)||contacts.containsKey(username.toLowerCase())||contacts.containsKey(username.toUpperCase()))){
				guanzhu.setText("取消关注");
			}else{
				guanzhu.setText("关注此人");
			}
			
			pingbi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The branch depends on the label text set above, so any change to those
					// strings must also be made here.
					if (pingbi.getText().equals("取消屏蔽")) {
						text.setText("确认取消屏蔽此人吗?\n之后将可以收到Ta发的任何消息");
						type = 1;
					} else {
						text.setText("确认屏蔽此人吗?\n之后将收不到Ta发的任何消息");
						type = 2;
					}
					linear.setVisibility(View.GONE);
					popwindow.setVisibility(View.VISIBLE);
				}
			});
			
			guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(guanzhu.getText().equals("取消关注")){
						text.setText("确认不再关注此人?");
						linear.setVisibility(View.GONE);
						popwindow.setVisibility(View.VISIBLE);
						type=3;
					}else{
						// putExtra returns the same Intent, so the result is the launch Intent
						// carrying type 4.
						setResult(RESULT_OK,getIntent().putExtra("type", 4));
						finish();
					}
				}
			});
			
			findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK,getIntent().putExtra("type", 5));
					finish();
				}
			});
			
			popwindow.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getIntent().putExtra("type", type);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
			
			popwindow.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tapping outside the menu closes it with no result.
		finish();
		return true;
	}

}

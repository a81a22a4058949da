/*
 * Popup activity for a blacklisted contact that hands the chosen action back to its caller. It
 * returns result type 2 straight from the guanzhu button and type 1 after the delete confirmation,
 * in each case using its own launch Intent as the result. A touch outside the views, or cancel,
 * closes it with no result set.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo2.R;

/**
 * 黑名单的弹出框
 *
 */
public class BlackContextMenu extends BaseActivity {

	private RelativeLayout popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_blacklist_context_menu);
		popwindow=(RelativeLayout) findViewById(R.id.popwindow);
		TextView text=(TextView) popwindow.findViewById(R.id.text);
		text.setText("确认取消屏蔽此人吗?\n之后将可以收到Ta发的任何消息");
		((TextView)findViewById(R.id.nick)).setText(getIntent().getStringExtra("nick"));

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete does not act straight away; it only shows the confirmation panel, whose
				// ok button sends the result.
				popwindow.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.guanzhu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type extra is written into the launch Intent, which is then returned as the
				// result data.
				getIntent().putExtra("type",2);
				setResult(RESULT_OK,getIntent());
				finish();
			}
		});
		
		popwindow.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntent().putExtra("type", 1);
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child view consumes reach this method, so tapping outside the menu dismisses
		// it without a result.
		finish();
		return true;
	}

}

/*
 * Popup activity for a followed contact that shows the nick extra and returns an action code in
 * the type extra of its own launch Intent. The black button returns type 2 at once. Delete shows a
 * confirmation panel whose ok button returns type 1. Cancel, or a touch outside, closes it with no
 * result.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo2.R;

/**
 * 联系人的弹出框
 */
public class ContactContextMenu extends BaseActivity {

	private RelativeLayout popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_contact_context_menu);
		((TextView)findViewById(R.id.nick)).setText(getIntent().getStringExtra("nick"));
		popwindow=(RelativeLayout) findViewById(R.id.popwindow);
		
		TextView text=(TextView) popwindow.findViewById(R.id.text);
		text.setText("确认不再关注此人?");

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only shows the confirmation panel; the unfollow result comes from its ok button.
				popwindow.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.black).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIntent().putExtra("type", 2);
				setResult(RESULT_OK, getIntent());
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
		// A touch no view consumes closes the menu without setting a result.
		finish();
		return true;
	}

}

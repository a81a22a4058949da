/*
 * Shows a confirmation pop-up for deleting a comment and hands the choice back to the starting
 * screen through setResult, with DELETE or COMMENT under the "flag" extra of the intent it was
 * started with. The reply button is hidden, so the delete button reveals the confirmation layout,
 * whose ok button returns DELETE and whose cancel button closes with no result set; a touch that
 * reaches the activity also closes it.
 */
package cn.callatro.jmk.activity.function;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;

public class CommentContextMenu extends BaseActivity {

	/**
	 * Values put under "flag" in the result intent; the starting screen compares against these
	 * two.
	 */
	public static final int DELETE = 1111;
	public static final int COMMENT = 1112;
	private RelativeLayout relative;
	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.popwindow_comment_context_menu);
		relative = (RelativeLayout) findViewById(R.id.popwindow);
		((TextView)relative.findViewById(R.id.text)).setText("确认删除该评论吗?");
		findViewById(R.id.huifu).setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.huifu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("flag", COMMENT);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relative.setVisibility(View.VISIBLE);
			}
		});
		relative.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("flag", DELETE);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		relative.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}

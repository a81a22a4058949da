/*
 * Followed-contacts screen: it sets the layout and title, then wires two buttons. The back button
 * finishes the activity, and the title-bar add button opens AddFocusActivity so a new contact can
 * be searched for and followed.
 */
package cn.callatro.jmk.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;

/**
 * 联系人列表
 * 
 */
public class ContactListActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_contact_list);
		((TextView) findViewById(R.id.title_name)).setText("我关注的");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title_add:
			startActivity(new Intent(this, AddFocusActivity.class));

			break;
		default:
			break;
		}
	}
}

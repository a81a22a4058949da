/*
 * Shows a titled page for the menu item passed as the "UID" extra, with a back button that closes
 * it.
 */
package cn.callatro.jmk.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;

public class ZhongzhengActivity extends BaseFragmentActivity implements OnClickListener {
	MenuColumns menucolumns;

	@Override
	protected void init() {
		menucolumns = getIntent().getParcelableExtra("UID");
		// Closes at once when either the shared village data or the menu item is missing.
		if (MyApplication.villageColumns == null || menucolumns == null) {
			Utils.logger("null", "menu null");
			finish();
			return;
		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_zhongzheng);
		// menucolumns may still be null if init() ended early, so the title is set only when both
		// it and its ShowName exist.
		if(menucolumns != null && menucolumns.ShowName != null){
		((TextView)findViewById(R.id.title_name)).setText(menucolumns.ShowName);
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}

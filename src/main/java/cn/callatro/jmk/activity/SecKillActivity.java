/*
 * Hosts the flash-sale screen for the menu entry passed in the UID extra, and closes at once when
 * that entry or the current village is missing. getMenuColumns hands the entry to other code, and
 * the title falls back to a default when the entry has no ShowName.
 */
package cn.callatro.jmk.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.utils.MyApplication;

public class SecKillActivity extends BaseFragmentActivity implements
		OnClickListener {
	MenuColumns menucolumns;

	@Override
	protected void init() {
		menucolumns = getIntent().getParcelableExtra("UID");
		if (MyApplication.villageColumns == null || menucolumns == null) {
			finish();
			return;
		}
	}

	public MenuColumns getMenuColumns() {
		return menucolumns;
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_seckill);
		// The null check lets this method run safely even after init has called finish because the
		// entry was missing.
		if (menucolumns == null || menucolumns.ShowName == null)
			((TextView) findViewById(R.id.title_name)).setText("限时秒杀");
		else
			((TextView) findViewById(R.id.title_name))
					.setText(menucolumns.ShowName);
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

/*
 * Shows one notice chosen by the "Id" and "SystemFlag" extras. A worker thread fetches it from
 * SQIpUtil for flag 1 or WYIpUtil for flag 2 and keeps the first result. set() then fills the
 * title, dotted time and web content on the UI thread.
 */
package cn.callatro.jmk.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

import java.util.List;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView webview;
	private TextView title, time;
	private NoticeColumns notice;
	private long id;
	private int systemFlag;

	@Override
	protected void init() {
		// Id is -1 when the extra is missing; SystemFlag defaults to 1.
		id = getIntent().getLongExtra("Id", -1);
		systemFlag = getIntent().getIntExtra("SystemFlag", 1);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_gg_detail);
		((TextView) findViewById(R.id.title_name)).setText("公告详情");
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		webview = (WebView) findViewById(R.id.web);
		setWebView(webview);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			loadingStart();
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NoticeColumns> lists = null;
					// Any flag other than 1 or 2 leaves lists null, so only the loading indicator
					// is stopped.
					if (systemFlag == 1) {
						lists = SQIpUtil.Notice(0, 0, 0, id, "", 2, 0);
					} else if (systemFlag == 2) {
						lists = WYIpUtil.Notice(0, 0, 0, id, "", 2, 0);
					}
					if (lists != null) {
						notice = lists.get(0);
					}
					set();
				}
			}).start();
		} else {
			// When offline, loading is never started and the fields stay empty.
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called on the worker thread, so both branches post to the UI thread, and each branch stops
	 * the loading indicator.
	 */
	private void set() {
		if (notice != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingStop();
					title.setText(notice.Title);
					time.setText(DateUtils.getDotAllTime(notice.AddTime));
					loadData(webview, notice.Content);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingStop();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}

/*
 * Dialog offering a new version described by the UpdateMessageFIR in the intent; the
 * IS_MUST_UPDATE extra decides whether the user can dismiss it.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.UpdateMessageFIR;
import cn.callatro.jmk.services.UpdateServiceFIR;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

/**
 * 新版本提示：显示 UpdateServiceFIR 广播来的版本信息，"立即更新"打开下载地址 UPDATE_DOWN。
 * "以后再说"把 isupdate 记为 false，之后自动检查只在出现更新的版本时再提示；强制更新时不提供该按钮。
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private UpdateMessageFIR message;
	private boolean isMustUpdate;

	@Override
	protected void init() {
		// initWeight reads versionShort and changelog from this object, so the UPDATE extra must
		// be present.
		message = (UpdateMessageFIR) getIntent().getSerializableExtra(UpdateServiceFIR.UPDATE);
		isMustUpdate = getIntent().getBooleanExtra(UpdateServiceFIR.IS_MUST_UPDATE, false);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_update);
		// For a forced update, touching outside does not close the dialog; otherwise it does.
		setFinishOnTouchOutside(!isMustUpdate);
		((TextView) findViewById(R.id.version)).setText("发现新版本 " + message.versionShort);
		((TextView) findViewById(R.id.content)).setText(message.changelog);
		if (isMustUpdate) {
			findViewById(R.id.cancel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The dialog finishes right after handing the download link to whatever app handles
			// ACTION_VIEW for it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateServiceFIR.UPDATE_DOWN)));
			finish();
			break;
		case R.id.cancel:
			// commit() stores the flag synchronously before the dialog closes.
			SharedPreferencesUtils.getEditor(this).putBoolean("isupdate", false).commit();
			finish();
			break;
		}
	}
}

/*
 * Sends an invitation for a person to join a home. hid and vid come from the starting intent; the
 * user picks family or resident and enters a name and phone. The OK button validates these and
 * calls WYIpUtil.inviteMember on a worker thread, while a non-cancelable progress dialog covers
 * the call. The result code picks the toast, and the screen closes only on success.
 */
package cn.callatro.jmk.activity.anju;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit, telEdit;
	private ImageView familyImage, zuhuImage, back;
	private Button okButton;
	/**
	 * Set only through chooseIdentity, which initWeight calls with 1, so family is the default.
	 */
	private int identityIndex;// 1家人，2住户
	private ProgressDialog dialog;
	private String hid, vid;

	@Override
	protected void init() {
		hid = getIntent().getStringExtra("hid");
		vid = getIntent().getStringExtra("vid");
		// If either id is missing, the invite cannot be addressed, so the screen is closed.
		if (TextUtils.isEmpty(hid) || TextUtils.isEmpty(vid)) {
			finish();
		}
		dialog = new ProgressDialog(this);
		// Back and outside touches cannot dismiss the dialog, so the user cannot act again while a
		// request runs.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在邀请");
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_invite);
		((TextView) findViewById(R.id.title_name)).setText("邀请进门");
		back = (ImageView) findViewById(R.id.back);
		familyImage = (ImageView) findViewById(R.id.familyImage);
		zuhuImage = (ImageView) findViewById(R.id.zuhuImage);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		telEdit = (EditText) findViewById(R.id.telEdit);
		okButton = (Button) findViewById(R.id.okButton);
		chooseIdentity(1);
	}

	@Override
	protected void setListener() {
		familyImage.setOnClickListener(this);
		zuhuImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.familyImage:
			chooseIdentity(1);
			break;
		case R.id.zuhuImage:
			chooseIdentity(2);
			break;
		case R.id.okButton:
			final String name = nameEdit.getText().toString().trim();
			final String phone = telEdit.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty name, name rejected by
			// Utils.checkNameChese, empty phone, phone rejected by Utils.isMobileNO, then no
			// network.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.checkNameChese(name)) {
				Toast.makeText(this, "姓名请输入汉字", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isMobileNO(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// identityIndex is read when the thread runs, so it is the value selected when
					// OK was tapped.
					final int code = WYIpUtil.inviteMember(identityIndex, name,
							phone, YID, hid, vid);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							// 0 means success and closes the screen, 2 means this person was
							// already invited, and any other code is a general failure.
							switch (code) {
							case 0:
								Toast.makeText(InviteActivity.this, "邀请成功", Toast.LENGTH_SHORT)
										.show();
								InviteActivity.this.finish();
								break;
							case 2:
								Toast.makeText(InviteActivity.this, "请不要重复邀请",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								Toast.makeText(InviteActivity.this, "邀请失败", Toast.LENGTH_SHORT)
										.show();
								break;
							}
						}
					});
				}
			}).start();
			break;
		}
	}

	/**
	 * 选择身份
	 * 
	 * @param index
	 */
	public void chooseIdentity(int index) {
		// Swaps the two images so that exactly one shows its selected drawable; any other index
		// leaves the images unchanged but is still stored.
		if (index == 1) {
			familyImage.setImageResource(R.drawable.family_select);
			zuhuImage.setImageResource(R.drawable.zuhu);
		} else if (index == 2) {
			familyImage.setImageResource(R.drawable.family);
			zuhuImage.setImageResource(R.drawable.zuhu_select);
		}
		this.identityIndex = index;

	}
}

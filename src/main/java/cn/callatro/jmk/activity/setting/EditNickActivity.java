/*
 * Lets the user change their nickname. initWeight fills the field from the "nick" Intent extra and
 * builds a progress dialog that cannot be cancelled. The text watcher shows the delete icon only
 * while the field has text. On submit, the name is checked locally for empty, characters, length
 * and then network, in that order. IpUtil.Edit_nick then runs on a worker thread, and its integer
 * result is handled on the UI thread. On success the new name is saved to shared preferences and
 * MyApplication.user, and RESULT_OK is returned.
 */
package cn.callatro.jmk.activity.setting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class EditNickActivity extends BaseActivity implements View.OnClickListener{
	ProgressDialog pd;
	private EditText edit;
	private Button ok;
	private ImageView delete;

	@Override
	protected void init() {
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_edit_nick);
		// Created once here and reused for every submit. It cannot be cancelled, so it stays up
		// until a result branch dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在修改昵称...");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		edit = (EditText) findViewById(R.id.edit);
		delete = (ImageView) findViewById(R.id.delete);
		ok = (Button) findViewById(R.id.ssp_bottom);
		String nick = getIntent().getStringExtra("nick");
		if (!TextUtils.isEmpty(nick)) {
			edit.setText(nick);
			delete.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.title_name)).setText("修改昵称");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		ok.setOnClickListener(this);
		delete.setOnClickListener(this);
		// A tap removes one character; a long press clears the whole field.
		delete.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				edit.setText("");
				return true;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delete:
			String str = edit.getText().toString();
			// Removes only the last character, so "abc" becomes "ab". The watcher hides this icon
			// whenever the field becomes empty.
			edit.getText().delete(str.length() - 1, str.length());
			break;
		case R.id.ssp_bottom:
			// The name is trimmed first, so input made only of spaces counts as empty.
			final String userString = edit.getText().toString().trim();
			if (TextUtils.isEmpty(userString)) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.checkNAME(userString)) {
				Toast.makeText(this, "昵称中有非法字符，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			// The length counts chars, so 12 Chinese characters pass and 13 fail.
			if (userString.length() > 12) {
				Toast.makeText(this, "昵称不能超过12个字", Toast.LENGTH_SHORT).show();
				break;
			}

			// 如果本地没有网络
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				break;
			}
			pd.show();
			new Thread(new Runnable() {

				public void run() {
					int result = IpUtil.Edit_nick(YID,
							userString);
					// Only 4 and 0 have their own branches; every other value shows the generic
					// failure toast.
					switch (result) {
					// 昵称已被使用
					case 4:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(EditNickActivity.this,
										"该昵称已被使用", Toast.LENGTH_SHORT)
										.show();
							}
						});

						break;
					// 修改成功
					case 0:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The name is stored under "LoginName" and copied into
								// MyApplication.user so the in-memory user matches the stored one.
								// commit writes synchronously.
								SharedPreferences.Editor editor = SharedPreferencesUtils
										.getEditor(EditNickActivity.this);
								editor.putString("LoginName",
										userString);
								editor.commit();
								if (MyApplication.user != null) {
									MyApplication.user.login_name= userString;
								}
								pd.dismiss();
								Toast.makeText(EditNickActivity.this, "修改成功", Toast.LENGTH_SHORT)
										.show();
								// The result is set before finish, so the calling screen receives
								// RESULT_OK.
								setResult(RESULT_OK);
								finish();
							}
						});
						break;
					default:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(EditNickActivity.this, "修改失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
						break;
					}
				}
			}).start();

			break;
		default:
			break;
		}
	}

}

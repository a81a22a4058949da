/*
 * Lets a signed-in user change the password. onClick on the confirm button checks the three fields
 * in a fixed order and stops at the first failure with a single toast; if all checks pass, it
 * sends the change on a background thread. The result comes back to the UI thread, which closes
 * the progress dialog and enables the confirm button again. On success it blanks the saved
 * "PassWord" preference and replaces this screen with LoginActivity.
 */
package cn.callatro.jmk.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.LoginActivity;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

/**
 * 
 * 类说明：修改密码
 *
 */
public class EditPasswordActivity extends BaseActivity implements OnClickListener{
	private EditText old;
	private EditText new_pass;
	
	private EditText repeat;
	private Button commit;
	/**
	 * Stays up for the whole request and cannot be cancelled with back or by an outside touch, so
	 * the user cannot leave it while the request thread runs.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void init() {
		
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_edit_pass);
		((TextView)findViewById(R.id.title_name)).setText("修改密码");
		old=(EditText)findViewById(R.id.old);
		commit=(Button)findViewById(R.id.ok);
		new_pass=(EditText)findViewById(R.id.new_pass);
		repeat=(EditText)findViewById(R.id.repeat_pass);
		progress=new ProgressDialog(this);
		progress.setMessage("修改密码中");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			final String oldString=old.getText().toString();
			final String new_String=new_pass.getText().toString();
			String repeatString=repeat.getText().toString();
			// Each failed check breaks out of the switch, so only the first problem found is
			// reported and nothing is sent.
			if (TextUtils.isEmpty(oldString)) {
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.checkPWD(oldString)) {
				Toast.makeText(this, "旧密码中有非法字符，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(new_String)||TextUtils.isEmpty(repeatString)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.checkPWD(new_String)) {
				Toast.makeText(this, "新密码中有非法字符，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (!new_String.equals(repeatString)) {
				Toast.makeText(this, "请确认两次密码是否一致", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after the checkPWD tests, so a password must pass both Utils.checkPWD and
			// Utils.isPwd. The repeat field is tested too, although by this point it already
			// equals the new password.
			if (!Utils.isPwd(oldString)||!Utils.isPwd(new_String)||!Utils.isPwd(repeatString)) {
				Toast.makeText(this, "请确认密码是否符合要求", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isConnected()) {
				Toast.makeText(this, "请确认您的网络", Toast.LENGTH_SHORT).show();
				break;
			}
			// The request starts only when MyApplication holds a user with a non-empty yid;
			// otherwise a network-status toast is shown instead.
			if((MyApplication.user!=null)&&(!TextUtils.isEmpty(MyApplication.user.yid))){
			// Disabling the button before the thread starts blocks a second submission while one
			// is running; both result branches enable it again.
			commit.setEnabled(false);
			progress.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the UI thread, so every dialog, toast, button and navigation change
					// after it is posted through runOnUiThread.
					if(IpUtil.changepwd(YID, oldString, new_String)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(EditPasswordActivity.this, 
										"修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
								// Blanking the stored password and finishing this screen means the
								// next login has to use the new password.
								SharedPreferences.Editor editor=SharedPreferencesUtils.getEditor(EditPasswordActivity.this);
								editor.putString("PassWord", "");
								editor.commit();
								startActivity(new Intent(EditPasswordActivity.this, LoginActivity.class));
								finish();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(EditPasswordActivity.this, 
										"修改密码失败", Toast.LENGTH_SHORT).show();
								commit.setEnabled(true);
							}
						});
					}
				}
			}).start();
			}else{
				Toast.makeText(this, "您的网络状态不佳，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}

}

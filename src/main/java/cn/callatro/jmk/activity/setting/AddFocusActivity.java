/*
 * Looks up another user by mobile number and lets the current user follow them. Typing in
 * phoneEdit passes through mTextWatcher, which stores the text in temp and shows a tappable search
 * row. Tapping that row runs search, which checks the number, queries SQIpUtil.searchUser on a
 * worker thread, keeps the first match's yid in gzYid and fills userLayout on the UI thread. The
 * follow button then sends YID and gzYid to IpUtil.addContact on another thread. gzYid is the
 * state shared between the two steps, so a follow always targets the result of the last successful
 * search.
 */
package cn.callatro.jmk.activity.setting;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.MyListView;

import cn.callatro.jmk.cache.ImageLoader;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.easemob.net.IpUtil;

import java.util.List;
import java.util.Map;

public class AddFocusActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in init and used only to load the found user's avatar into avatarImage.
	 */
	public ImageLoader imageLoader;

	private EditText phoneEdit;
	private TextView nameText;
	private MyListView list;
	private TextView phoneText, gzText;
	private Button gzButton;
	private ImageView avatarImage;
	private LinearLayout userLayout;
	/**
	 * Latest text reported by mTextWatcher; search reads this field, not the EditText.
	 */
	private CharSequence temp;

	@Override
	protected void init() {
		imageLoader = new ImageLoader(getApplicationContext());
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_add_focus);

		((TextView) findViewById(R.id.title_name)).setText("我的邻居");
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		phoneText = (TextView) findViewById(R.id.phoneText);
		list = (MyListView) findViewById(R.id.list);
		userLayout = (LinearLayout) findViewById(R.id.userLayout);
		avatarImage = (ImageView) findViewById(R.id.avatar);
		nameText = (TextView) findViewById(R.id.name);
		gzButton = (Button) findViewById(R.id.gzButton);
		gzText = (TextView) findViewById(R.id.gzText);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		phoneText.setOnClickListener(this);
		phoneEdit.addTextChangedListener(mTextWatcher);
		findViewById(R.id.deleteButton).setOnClickListener(this);
		gzButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteButton:
			// Setting empty text also fires mTextWatcher, which hides userLayout and phoneText.
			phoneEdit.setText("");
			phoneText.setVisibility(View.GONE);
			break;
		case R.id.phoneText:
			search();
			break;
		case R.id.back:
			finish();

			break;
		case R.id.gzButton:
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在关注...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// The network call runs off the UI thread; both outcomes post back with runOnUiThread,
			// because the dialog and views may only be touched there.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// A false return is turned into an exception so that failure and any
						// thrown error share the catch block below.
						if (!IpUtil.addContact(YID, gzYid)) {
							throw new Exception();
						}
						Map<String, User> contactList = DemoApplication
								.getInstance().getContactList();
						// The id is stored upper-cased with an empty User, so yid "ab12" becomes
						// key "AB12".
						if (contactList != null)
							contactList.put(gzYid.toUpperCase(), new User());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								userLayout.setVisibility(View.GONE);
								pd.dismiss();
								Toast.makeText(AddFocusActivity.this, "关注成功",
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(AddFocusActivity.this, "关注失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}).start();
			break;
		default:
			break;
		}

	}

	public void search() {
		// Checks run in order: number format, then not the user's own phone, then connectivity.
		// The search starts only when all three pass.
		if (!Utils.isMobileNO(temp.toString())) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号",
					Toast.LENGTH_SHORT).show();
		} else if (MyApplication.user.phone.equals(temp.toString())) {
			Toast.makeText(getApplicationContext(), "你输入的是你自己的手机号哦！",
					Toast.LENGTH_SHORT).show();
		} else if (Utils.isConnected()) {
			// Copies the text into a final local so the worker thread searches the value the user
			// confirmed, even if temp changes meanwhile.
			final String phone = temp.toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<cn.callatro.jmk.data.User> searchUser = SQIpUtil.searchUser(
							phone, YID);
					if (searchUser != null && searchUser.size() > 0) {
						// Only the first match is used. gzYid is set here on the worker thread and
						// read later by the follow button.
						final cn.callatro.jmk.data.User user = searchUser.get(0);
						gzYid = user.yid;
						final String name = user.login_name;
						final String headId = user.avatar;
						final int code = user.code;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (name != null && !name.equals(""))
									nameText.setText(name);
								// A headId of "0" is handled as no avatar and shows the bundled
								// default. Any other id is fetched as a 100x100 image from the
								// ImgLoad endpoint.
								if (!headId.equals("0")) {
									String url = String
											.format(IpUtil.YH_API
													+ "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
													100, 100, headId);
									imageLoader.DisplayImage(url, avatarImage,
											false);
								} else {
									avatarImage
											.setImageResource(R.drawable.default_avatar);
								}
								// A code of 0 shows the follow button; any other value hides it
								// and shows gzText.
								if (code == 0) {
									gzButton.setVisibility(View.VISIBLE);
									gzText.setVisibility(View.GONE);
								} else {
									gzButton.setVisibility(View.GONE);
									gzText.setVisibility(View.VISIBLE);
								}
								// Clearing the field fires mTextWatcher, which hides userLayout,
								// so userLayout is shown only after this line.
								phoneEdit.setText("");
								userLayout.setVisibility(View.VISIBLE);
								phoneText.setVisibility(View.GONE);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AddFocusActivity.this,
										"您的邻居还未注册", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private String gzYid;

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit hides a shown search result, so that result never sits next to a different
			// number.
			temp = s;
			userLayout.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, typing "138" sets the row to "搜索 138" and shows it; an empty field
			// hides it.
			if (temp.length() > 0) {
				phoneText.setText("搜索 " + temp);
				if (phoneText.getVisibility() == View.GONE) {
					phoneText.setVisibility(View.VISIBLE);
				}
			} else {
				phoneText.setVisibility(View.GONE);
			}
		}
	};
}

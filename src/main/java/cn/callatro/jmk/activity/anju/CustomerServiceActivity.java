/*
 * Shows one customer-service record chosen by the "Id" long extra. setData fetches the record off
 * the main thread with WYIpUtil.KFXX, and set() then fills the phone, service hours and
 * description web view on the UI thread. The fetched record is kept in item, which the chat button
 * also reads, so chat opens only after a fetch has returned a record with chat addresses. The dial
 * button builds its dial intent from whatever the phone TextView currently shows.
 */
package cn.callatro.jmk.activity.anju;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.CustomerService;
import cn.callatro.jmk.data.columns.DepartColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;

import com.callatro.elinksmack.ElinkChatActivity;

public class CustomerServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView dail;
	private ImageView chat;
	private WebView webView;
	private TextView tel, time, intro;
	private DepartColumns item;

	private long id;
	CustomerService customerservice;
	private final int REQUEST_CODE = 1111111;

	@Override
	protected void init() {
		// A missing extra gives 0, and that 0 is still passed to the fetch.
		id = getIntent().getLongExtra("Id", 0);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_customer_service);

		((TextView) findViewById(R.id.title_name)).setText("客服详情");

		dail = (ImageView) findViewById(R.id.boda);
		chat = (ImageView) findViewById(R.id.chat);

		tel = (TextView) findViewById(R.id.tel);
		time = (TextView) findViewById(R.id.time);
		intro = (TextView) findViewById(R.id.intro);
		webView = (WebView) findViewById(R.id.web);
		setWebView(webView);
		// Loads an empty description so the web view has content before the fetch returns.
		loadData(webView, "");

	}

	@Override
	protected void setListener() {
		dail.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		chat.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chat:
			// All three chat fields must be non-empty and must not be the literal text "null",
			// because a record can carry that text for an absent value; otherwise the feature is
			// reported as unsupported.
			if (item != null
					&& !TextUtils.isEmpty(item.kfbs)
					&& !TextUtils.isEmpty(item.ips)
					&& !TextUtils.isEmpty(item.OpenFireIp)
					&& !"null".equals(item.kfbs)
					&& !"null".equals(item.ips)
					&& !"null".equals(item.OpenFireIp)) {
				// OpenFireUrl:openfire的ip
				// OpenFirePort:openfire的端口号
				// Kf_url:客服的ip
				if (!Utils.isConnected()) {
					showToast(R.string.net_not_connect);
					return;
				}
				// Avatar media id, phone and login name come from shared preferences, and each
				// defaults to an empty string.
				String mediaid = SharedPreferencesUtils
						.getSharedPreferences(CustomerServiceActivity.this)
						.getString("AvatarId", "");
				String phone = SharedPreferencesUtils
						.getSharedPreferences(CustomerServiceActivity.this)
						.getString("Phone", "");
				String nickname = SharedPreferencesUtils
						.getSharedPreferences(CustomerServiceActivity.this)
						.getString("LoginName", "");
				String avatar = "";
				// With a media id such as 42, the avatar becomes IpUtil.YH_API +
				// "/Common/ImgLoad.ashx?mediaid=42"; without one, an empty avatar is sent.
				if (!TextUtils.isEmpty(mediaid)) {
					avatar = IpUtil.YH_API
							+ "/Common/ImgLoad.ashx?mediaid=" + mediaid;
				}
				// USERNAME and PASSWORD both carry the same YID value.
				startActivityForResult(new Intent(
						CustomerServiceActivity.this, ElinkChatActivity.class)
						.putExtra("Id", item.kfbs)
						.putExtra("OpenFireUrl", item.OpenFireIp)
						.putExtra("PORT", item.OpenFirePort)
						.putExtra("KF_url", item.ips).putExtra("NICKNAME",
								nickname).putExtra("MOBILE", phone).putExtra(
								"USERNAME", YID).putExtra("PASSWORD", YID)
						.putExtra("AVATAR", avatar), REQUEST_CODE);
			} else {
				showToast("暂不支持该功能");
			}

			break;
		case R.id.boda:
			try {
				// The number comes from the tel view, so before set() runs it is whatever the
				// layout holds. ACTION_DIAL only opens the dialer and does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ tel.getText().toString()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "未找到拨号程序", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			break;
		}
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			loadingStart();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 网络操作
					item = WYIpUtil.KFXX(id);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingStop();
							// A null result leaves the views as they were and shows a
							// no-information toast.
							if (item != null)
								set();
							else
								Toast.makeText(CustomerServiceActivity.this,
										"暂无信息", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}).start();
		} else {
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 给各个值赋值
	 */
	public void set() {
		// An empty phone or empty hours clears the view instead of keeping the layout's text.
		if (!TextUtils.isEmpty(item.ServicePhone)) {
			tel.setText(item.ServicePhone);
		} else {
			tel.setText("");
		}
		if (!TextUtils.isEmpty(item.ServicePeriod)) {
			time.setText(item.ServicePeriod);
		} else {
			time.setText("");
		}
		loadData(webView, item.ServiceDescription);
	}

}

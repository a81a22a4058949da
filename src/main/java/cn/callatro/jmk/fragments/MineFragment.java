/*
 * Profile page. It reads the login name, phone and YId from shared preferences, fills in the
 * header, and routes each menu row to its own screen. YId is also added to the order and address
 * web URLs. Tapping the avatar opens the avatar picker. The village name comes from
 * MyApplication.villageColumns. It is refreshed by a broadcast receiver registered on the host
 * activity and by the village-picker result, which also sends that broadcast. The avatar is
 * redrawn on resume, when the page is unhidden, and when MainActivity calls AvatarChange. Each of
 * these reads MyApplication.avatar rather than any passed bitmap.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.CardPacketActivity;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.activity.XQGHActivity;
import cn.callatro.jmk.activity.anju.RenZhengActivity;
import cn.callatro.jmk.activity.setting.Avatar_selectActivity;
import cn.callatro.jmk.activity.setting.ContactListActivity;
import cn.callatro.jmk.activity.setting.EditNickActivity;
import cn.callatro.jmk.activity.setting.EditPasswordActivity;
import cn.callatro.jmk.activity.setting.NotiActivity;
import cn.callatro.jmk.activity.setting.QDJLActivity;
import cn.callatro.jmk.activity.setting.WFBDActivity;
import cn.callatro.jmk.activity.wuye.WYHistoryActivity;
import cn.callatro.jmk.activity.wuye.WYTSHistoryActivity;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.ImageCircleView;
import cn.callatro.jmk.views.RenzhengDialog;

import com.easemob.chatuidemo.activity.BlacklistActivity;

public class MineFragment extends BaseFragment implements View.OnClickListener,
		MainActivity.AvatarChange {
	private SharedPreferences shared;
	private TextView name;
	private ImageCircleView slide_avatar;
	private TextView phone;
	private Activity instance;
	String yid;
	TextView xqname;
	IntentFilter villagechange;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
		// Registers this fragment with MainActivity for avatar-change callbacks; under any other
		// host no callback is set.
		if (instance instanceof MainActivity) {
			((MainActivity) instance).setAvatarChange(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		shared = SharedPreferencesUtils.getSharedPreferences(getActivity());
		// Defaults to an empty string when absent, which then appears as-is in the web URLs built
		// in onClick.
		yid = shared.getString("YId", "");
		name = (TextView) getView().findViewById(R.id.slide_name);
		phone = (TextView) getView().findViewById(R.id.slide_tel);
		slide_avatar = (ImageCircleView) getView().findViewById(
				R.id.slide_avatar);
		getView().findViewById(R.id.slide_xgmm).setOnClickListener(this);
		getView().findViewById(R.id.slide_wdxq).setOnClickListener(this);
		getView().findViewById(R.id.slide_xxtz).setOnClickListener(this);
		getView().findViewById(R.id.slide_qdjl).setOnClickListener(this);
		getView().findViewById(R.id.slide_wfbd).setOnClickListener(this);
		getView().findViewById(R.id.wgzd).setOnClickListener(this);
		getView().findViewById(R.id.wpbd).setOnClickListener(this);
		getView().findViewById(R.id.edit_nick).setOnClickListener(this);
		getView().findViewById(R.id.wddd).setOnClickListener(this);
		getView().findViewById(R.id.slide_wdbx).setOnClickListener(this);
		getView().findViewById(R.id.slide_wdts).setOnClickListener(this);
		getView().findViewById(R.id.wdkb).setOnClickListener(this);
		getView().findViewById(R.id.shdz).setOnClickListener(this);

		xqname = (TextView) getView().findViewById(R.id.xqname);

		// Empty or missing values both end up as an empty label.
		String nameString = shared.getString("LoginName", "");
		if (!TextUtils.isEmpty(nameString)) {
			name.setText(nameString);
		} else {
			name.setText("");
		}

		String telString = shared.getString("Phone", "");
		if (!TextUtils.isEmpty(telString)) {
			phone.setText(telString);
		} else {
			phone.setText("");
		}

		// The picker is launched through the activity, so its result with request code 12 goes to
		// the activity, not to this fragment's onActivityResult.
		slide_avatar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_DOWN:
					getActivity().startActivityForResult(
							new Intent(getActivity(),
									Avatar_selectActivity.class), 12);
					// Returning false on ACTION_DOWN means this listener does not consume the
					// gesture; every other action returns true.
					return false;
				}
				return true;
			}
		});

		// The same action string is broadcast from onActivityResult, so this fragment's own
		// receiver also hears village changes it triggers; it is unregistered in onDestroy.
		villagechange = new IntentFilter("cn.callatro.village.change");
		getActivity().registerReceiver(VillageChange, villagechange);

		if (MyApplication.villageColumns != null) {
			xqname.setText(MyApplication.villageColumns.VName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The argument is ignored inside AvatarChange, which always draws MyApplication.avatar
		// when both it and the view exist.
		AvatarChange(MyApplication.avatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_nick:
			// Request 123: on RESULT_OK the name is re-read from LoginName in preferences, not
			// from the result intent.
			startActivityForResult(new Intent(getActivity(),
					EditNickActivity.class).putExtra("nick", name.getText().toString()),
					123);
			break;
		case R.id.slide_xgmm:
			startActivity(new Intent(getActivity(), EditPasswordActivity.class));
			break;
		case R.id.slide_xxtz:
			startActivity(new Intent(getActivity(), NotiActivity.class));
			break;
		case R.id.slide_wdxq:
			// Request 11111: on RESULT_OK the chosen village is read from the result intent's
			// "UID" extra.
			startActivityForResult(new Intent(getActivity(),
					XQGHActivity.class), 11111);
			break;
		case R.id.slide_wfbd:
			startActivity(new Intent(getActivity(), WFBDActivity.class));
			break;
		case R.id.slide_wdbx:
			// Without a bound house, showDialog decides between offering certification and a
			// toast.
			if (MyApplication.house != null) {
				startActivity(new Intent(getActivity(),
						WYHistoryActivity.class).putExtra("Id",
						MyApplication.house.Id));
			} else
				showDialog();
			break;
		case R.id.slide_wdts:
			if (MyApplication.house != null) {
				startActivity(new Intent(getActivity(),
						WYTSHistoryActivity.class).putExtra("Id",
						MyApplication.house.Id));
			} else
				showDialog();
			break;
		case R.id.slide_qdjl:
			startActivity(new Intent(getActivity(), QDJLActivity.class));
			break;
		case R.id.wddd:
			// Example: yid "u1" gives SHANGQUAN_URL + "/Mobile/External/OrderIndex?aid=1&HXID=u1";
			// the TITLE and LOADING flags go to WebActivity as extras.
			startActivity(new Intent(getActivity(), WebActivity.class).putExtra(
					"Url",
					IpUtil.SHANGQUAN_URL + "/Mobile/External/OrderIndex?aid=1&HXID="
							+ yid).putExtra("TITLE", true).putExtra("LOADING",
					false));
			break;
		case R.id.shdz:
			startActivity(new Intent(getActivity(), WebActivity.class).putExtra(
					"Url",
					IpUtil.SHANGQUAN_URL + "/Template/External/AddressList?storeId=1&hxId="
							+ yid).putExtra("TITLE", true).putExtra("LOADING",
					false));
			break;
		case R.id.wdkb:
			startActivity(new Intent(getActivity(), CardPacketActivity.class));
			break;
		case R.id.wgzd:
			startActivity(new Intent(getActivity(), ContactListActivity.class));
			break;

		case R.id.wpbd:
			startActivity(new Intent(getActivity(), BlacklistActivity.class));
			break;
		}

	}

	/**
	 * Chooses by village state. A village with a real Vid (not empty and not the literal text
	 * "null") gets a dialog whose positive button opens RenZhengActivity. Otherwise a centered
	 * toast says the feature is only open to users with a bound house.
	 */
	void showDialog() {
		if (MyApplication.villageColumns != null
				&& !TextUtils.isEmpty(MyApplication.villageColumns.Vid)
				&& !"null".equals(MyApplication.villageColumns.Vid)) {
			RenzhengDialog.Builder builder = new RenzhengDialog.Builder(
					getActivity());
			builder.set("");
			builder.setPositiveButton("认证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(getActivity(),
							RenZhengActivity.class));
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			Toast toast = Toast.makeText(getActivity(),
					"抱歉，该功能只对绑定房屋用户开放！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The null checks cover a hidden-state change before onActivityCreated has found the
		// avatar view.
		if (!hidden && MyApplication.avatar != null && slide_avatar != null)
			slide_avatar.setImageBitmap(MyApplication.avatar);
	}

	@Override
	public void AvatarChange(Bitmap avatar) {
		Utils.logger("avatar change", "avatar change");
		if (MyApplication.avatar != null && slide_avatar != null) {
			Utils.logger("avatar change", "ok");
			slide_avatar.setImageBitmap(MyApplication.avatar);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 123:
			if (resultCode == Activity.RESULT_OK) {
				// Same empty-to-blank rule as in onActivityCreated.
				String nameString = shared.getString("LoginName", "");
				if (!TextUtils.isEmpty(nameString)) {
					name.setText(nameString);
				} else {
					name.setText("");
				}
			}
			break;

		case 11111:
			if (resultCode == Activity.RESULT_OK) {
				// Stores the choice globally before broadcasting, so receivers reading
				// MyApplication.villageColumns see the new value.
				MyApplication.villageColumns = (VillageColumns) data
						.getParcelableExtra("UID");
				getActivity().sendBroadcast(
						new Intent("cn.callatro.village.change"));
				xqname.setText(MyApplication.villageColumns.VName);
			}
		// Case 11111 falls through into default, which only breaks.
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception, such as unregistering a receiver that was never registered, is swallowed
		// so destruction always completes.
		try {
			getActivity().unregisterReceiver(VillageChange);
		} catch (Exception e) {
		}
	}

	/**
	 * Created with the fragment, so it already exists when onActivityCreated registers it; it only
	 * updates the label when a village is set.
	 */
	private BroadcastReceiver VillageChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyApplication.villageColumns != null)
				xqname.setText(MyApplication.villageColumns.VName);
		}

	};
}

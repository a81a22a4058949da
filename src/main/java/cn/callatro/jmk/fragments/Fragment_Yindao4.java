/*
 * Last guide page. It loads the same two animations and finds the same views as the first page,
 * but never calls start() on its own. A click on the enter view stores the app's current version,
 * then picks the next screen from YinDaoActivity.userState and finishes the guide activity.
 */
package cn.callatro.jmk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.activity.LoginActivity;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.YinDaoActivity;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

/**
 * Last guide page. "立即体验" records this version as seen (now_version, read by LoadingActivity)
 * and leaves the guide the way LoadingActivity treats the same login state: logged in or offline
 * (0, 123, 124) goes to the main screen, anything else to login.
 */
public class Fragment_Yindao4 extends MyFragment implements View.OnClickListener {

	private Animation alphaAnimation1;
	private Animation alphaAnimation2;
	private ImageView titleImage;
	private TextView tipText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yindao4, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		alphaAnimation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim1);
		alphaAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim2);
		titleImage = (ImageView) getView().findViewById(R.id.titleImage);
		tipText = (TextView) getView().findViewById(R.id.tipText);
		// The fragment is the enter view's only click listener, so onClick needs no check of which
		// view was tapped.
		getView().findViewById(R.id.enter).setOnClickListener(this);
	}

	@Override
	public void start() {
		super.start();
		titleImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		titleImage.startAnimation(alphaAnimation1);
		tipText.startAnimation(alphaAnimation2);
		isFirstShow = false;
	}

	@Override
	public void onClick(View v) {
		// commit writes to disk synchronously, so the version is stored before the next activity
		// starts.
		SharedPreferencesUtils.getEditor(getActivity())
				.putInt("now_version", Utils.getNowVersion(getActivity())).commit();
		// SUCCESS, WW and CS fall through to the same branch; every other state, including any not
		// listed, opens LoginActivity.
		switch (YinDaoActivity.userState) {
		case LoginService.SUCCESS:
		case LoginService.WW:
		case LoginService.CS:
			startActivity(new Intent(getActivity(), MainActivity.class));
			break;
		default:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		}
		// Finishing the guide activity means pressing back on the next screen does not return to
		// the guide.
		getActivity().finish();
	}
}

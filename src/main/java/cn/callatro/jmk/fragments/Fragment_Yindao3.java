/*
 * Guide page that inflates its layout, then in onActivityCreated preloads two animations from
 * resources and looks up a title image and a tip text. Nothing animates until the host calls
 * start(), which makes both views visible, plays one animation on each and sets isFirstShow to
 * false. start() therefore needs initView to have run first, or its fields are still null. The
 * other lifecycle overrides only log under the tag "Fragment3".
 */
package cn.callatro.jmk.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;

public class Fragment_Yindao3 extends MyFragment {

	private Animation alphaAnimation1;
	private Animation alphaAnimation2;
	private ImageView titleImage;
	private TextView tipText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("Fragment3", "onCreateView");
		return inflater.inflate(R.layout.fragment_yindao3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("Fragment3", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Uses getView(), so it only works once onCreateView has returned a view; onActivityCreated
	 * guarantees that ordering.
	 */
	public void initView() {
		alphaAnimation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim1);
		alphaAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim2);
		titleImage = (ImageView) getView().findViewById(R.id.titleImage);
		tipText = (TextView) getView().findViewById(R.id.tipText);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("Fragment3", "onHiddenChanged==" + hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("Fragment3", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Fragment3", "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("Fragment3", "onStart");
	}

	@Override
	public void start() {
		super.start();
		titleImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		titleImage.startAnimation(alphaAnimation1);
		tipText.startAnimation(alphaAnimation2);
		// Clearing this inherited flag lets callers see that the entrance has already played once.
		isFirstShow = false;
	}

}

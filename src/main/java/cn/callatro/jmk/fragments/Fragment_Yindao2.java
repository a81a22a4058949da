/*
 * Guide page that inflates fragment_yindao2 and, in onActivityCreated, loads two animations and
 * looks up the title image and tip text. start, overriding MyFragment's, makes both views visible,
 * runs one animation on each and then sets the inherited isFirstShow to false. start relies on the
 * fields initView fills, so it must come after onActivityCreated. The other lifecycle overrides
 * only log under the tag "Fragment2".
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

public class Fragment_Yindao2 extends MyFragment  {
	
	private ImageView titleImage;
	private TextView tipText;

	private Animation alphaAnimation1;
	private Animation alphaAnimation2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("Fragment2", "onCreateView");
		final View rootView = inflater.inflate(
				R.layout.fragment_yindao2, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("Fragment2", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Needs getView() to be non-null, so it can only run after onCreateView has returned the
	 * inflated layout.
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
		Log.i("Fragment2", "onHiddenChanged=="+hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("Fragment2", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Fragment2", "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("Fragment2", "onStart");
	}

	@Override
	public void start() {
		super.start();
		// Each view is made visible before its animation starts.
		titleImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		titleImage.startAnimation(alphaAnimation1);
		tipText.startAnimation(alphaAnimation2);
		// Inherited from MyFragment; cleared here once the animations have been started.
		isFirstShow=false;
	}
}

/*
 * Fragment that shows the R.layout.ajfw screen and keeps the AJFW it was constructed with.
 */
package cn.callatro.jmk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.AJFW;

/**
 * 爱家服务界面
 */
public class AJFWFragment extends Fragment {
	
	private TextView pingmi;
	private TextView guzhi;
	private TextView xiaoqu;
	private TextView shenfen;
	private TextView tingshi;
	private TextView qitazhuhu;
	private Button zh_other;
	private AJFW ajfw;	
	
	public AJFWFragment() {}
	/**
	 * The AJFW is held only in this field; a fragment created through the no-argument constructor
	 * has a null ajfw.
	 */
	public AJFWFragment(AJFW ajfw){
		this.ajfw = ajfw;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Passes false because the fragment manager attaches the view to the container itself.
		return inflater.inflate(R.layout.ajfw, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}

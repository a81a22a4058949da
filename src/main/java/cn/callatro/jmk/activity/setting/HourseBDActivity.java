/*
 * Shows the house-binding screen: a list of bound houses drawn by HourseBDAdapter, each giving
 * city, estate, building, room and the user's role, plus a back button that closes the screen. The
 * list holds two fixed records built in onCreate, the same house once as owner and once as tenant.
 */
package cn.callatro.jmk.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.HourseBDAdapter;
import cn.callatro.jmk.data.HourseBD;

import java.util.ArrayList;
import java.util.List;

/**
 * 房屋绑定界面
 */
public class HourseBDActivity extends BaseActivity implements OnClickListener{
	private ListView listview ;
	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_hourse_bd);
		((TextView)findViewById(R.id.title_name)).setText("绑定房屋");
		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listview has to be assigned by initWeight by the time super.onCreate returns, because
		// setAdapter below uses it.
		super.onCreate(savedInstanceState);
		// Fixed entries with no request behind them, so the list looks the same on every open.
		List<HourseBD> lists = new ArrayList<HourseBD>();
		HourseBD h = new HourseBD();
		h.city = "太原市";
		h.xiaoqu = "老军营小区";
		h.unit = "盛伟大厦";
		h.hourse = "11层F座";
		h.shenfen = "业主";
		lists.add(h);
		HourseBD h1 = new HourseBD();
		h1.city = "太原市";
		h1.xiaoqu = "老军营小区";
		h1.unit = "盛伟大厦";
		h1.hourse = "11层F座";
		h1.shenfen = "租客";
		lists.add(h1);
		HourseBDAdapter hourseBDAdapter = new HourseBDAdapter(this,lists);
		listview.setAdapter(hourseBDAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			finish();
			break;

			default:
			break;
		}		
	}

}

/*
 * Lists villages the user can switch to: the bound villages first, then the history rows returned
 * for YID. A non-selectable footer opens XiaoQuBDActivity to bind another village. Picking a row
 * returns it under "UID". A successful bind result is forwarded unchanged to this screen's caller.
 * Either way the screen finishes.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.GHXQAdapter;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageBindManager;
import cn.callatro.jmk.data.db.VillageHistoryManager;

import java.util.ArrayList;
import java.util.List;

public class XQGHActivity extends BaseActivity implements View.OnClickListener {
	
	ListView listview;
	GHXQAdapter adapter;
	VillageBindManager bindManager;
	VillageHistoryManager historyManager;
	List<VillageColumns> lists_xq;

	@Override
	protected void init() {
		bindManager= VillageBindManager.getInstance(this);
		historyManager= VillageHistoryManager.getInstance(this);
		// The layout is set here in init, so the views exist when initWeight looks them up.
		setContentView(R.layout.activity_ghxq);	
		
	}

	@Override
	protected void initWeight() {
		((TextView)findViewById(R.id.title_name)).setText("更换小区");
		listview=(ListView) findViewById(R.id.list);
		TextView foot= (TextView) LayoutInflater.from(this).inflate(R.layout.foot_ghxq, null);
		foot.setOnClickListener(this);
		// Adding the footer as not selectable keeps onItemClick from firing for it, so every click
		// position indexes lists_xq. The footer's own click listener handles it instead.
		listview.addFooterView(foot,null,false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data=new Intent();
				// The list has no header, so position matches the list index directly.
				data.putExtra("UID", lists_xq.get(position));
			    setResult(RESULT_OK,data);
			    finish();
			}
		});
	}

	@Override
	public void setData() {
		super.setData();	
		initVillage();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.qhxq:
			// 111111 is the request code that onActivityResult matches below.
			startActivityForResult(new Intent(this, XiaoQuBDActivity.class),111111);
			break;
		default:
			break;
		}	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111111:
			if (resultCode==RESULT_OK) {
				// The bind screen's intent, with its "UID" row, is passed straight up to this
				// screen's caller.
				setResult(resultCode,data);
				finish();
			}		
			break;

		default:
			break;
		}
	}
	
	private void initVillage(){
		lists_xq= new ArrayList<VillageColumns>();
		List<VillageColumns> temp1= bindManager.queryAll();
		// History rows are appended after the bound ones, so bound villages head the list.
		List<VillageColumns> temp2= historyManager.queryAll(5,YID);
		if (temp1!=null) {
			lists_xq.addAll(temp1);
		}
		if (temp2!=null) {
			lists_xq.addAll(temp2);
		}
		// With no rows at all, no adapter is set.
		if (lists_xq!=null&&lists_xq.size()>0) {
			adapter = new GHXQAdapter(this, R.layout.adapter_ghxq, lists_xq);
			listview.setAdapter(adapter);
		}
	}
	

}

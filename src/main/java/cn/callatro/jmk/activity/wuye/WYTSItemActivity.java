/*
 * Lets the user tick complaint items for one house id and returns the ticked names to the caller.
 * The id comes from the "Id" extra in init. setData fetches the item list on a worker thread and
 * swaps in a new adapter on the UI thread. The confirm button then walks the shared items list to
 * build the result.
 */
package cn.callatro.jmk.activity.wuye;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.WYItemAdapter;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;

import java.util.ArrayList;
import java.util.List;

public class WYTSItemActivity extends BaseActivity implements
		View.OnClickListener {

	ListView listView;
	WYItemAdapter adapter;
	
	List<WYItemAdapter.WYItem> items = new ArrayList<WYItemAdapter.WYItem>();
	
	/**
	 * House id read from the "Id" extra; it is 0 when the extra is absent and is passed unchanged
	 * to the item fetch.
	 */
	long hid = 0;

	@Override
	protected void init() {
		hid = getIntent().getLongExtra("Id", 0);
		setContentView(R.layout.activity_wy_wxitem);
	}


	@Override
	protected void initWeight() {
		findViewById(R.id.edit).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.ssp_bottom)).setText("确定选择");
		
		((TextView)findViewById(R.id.title_name)).setText("投诉项目");
		
		listView = (ListView)findViewById(R.id.list);
		
		View textView =  LayoutInflater.from(this).inflate(R.layout.layout_ts_item_header, null);
		
		// Passing false makes the header row unselectable, so it takes no clicks.
		listView.addHeaderView(textView, null, false);
		
		// Starts with the empty list so the view has an adapter before the fetch finishes.
		adapter = new WYItemAdapter(this, 0, items);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.ssp_bottom).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	@Override
	public void setData() {
		super.setData();
		
		if(!Utils.isConnected()){
			showToast(R.string.net_not_connect);
		}else{
			loadingStart();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<WYItemAdapter.WYItem> temp = WYBXIpUtil.getTSItem(hid);
					if(temp != null){
						// The field is replaced rather than filled, so the confirm handler reads
						// whichever list was assigned last.
						items = temp;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter = new WYItemAdapter(WYTSItemActivity.this, 0, items);
								listView.setAdapter(adapter);
								loadingStop();
							}
						});
					}else{
						items.clear();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadingStop();
								showToast("暂无信息");
							}
						});
					}
				}
			}).start();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ssp_bottom:
			StringBuilder sb = new StringBuilder();
			// Joins the names of checked rows with commas and trims the trailing comma: ticking
			// "A" and "B" gives "A,B,", cut to "A,B", and ticking nothing gives an empty string.
			for(WYItemAdapter.WYItem i : items){
				if(i.ischeck){
					sb.append(i.name + ",");
				}
			}
			String string = sb.toString();
			if(string.length() > 0){
				string = string.substring(0, string.length()-1);
			}
			
			Intent intent = new Intent();
			// The result reuses the "Id" key but carries the joined names, not an id.
			intent.putExtra("Id", string);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
}

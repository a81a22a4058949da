/*
 * Shows the villages of one city so the user can pick one, and hands the pick back to the caller.
 * When the network is up, setData fetches the full village list on a worker thread. It replaces
 * the local table only if that fetch returned a list, then reads back the rows for the "CityId"
 * extra and binds them on the UI thread. Offline, it reads the local table directly. A tap puts
 * the chosen row into the result intent and finishes.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.VillageAdapter;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageManager;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import java.util.List;

public class VillageActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listView;
	private VillageAdapter adapter;
	private VillageManager manager;
	/**
	 * Filled by setData and indexed by the item click handler; it stays null until a query has
	 * returned.
	 */
	private List<VillageColumns> lists;
	private ProgressDialog progress;

	@Override
	protected void init() {
		manager =VillageManager.getInstance(this);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_village_list);
		((TextView)findViewById(R.id.title_name)).setText("小区选择");
		listView = (ListView) findViewById(R.id.list);
		progress= new ProgressDialog(this);
		progress.setMessage("获取数据中");
		progress.setCanceledOnTouchOutside(false);
		// Not cancelable, so the dialog stays up for the whole fetch; only the UI-thread callback
		// in setData closes it.
		progress.setCancelable(false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.putExtra("CityId", lists.get(position).CityId);
				// The city name is copied from the starting intent, so the caller gets back the
				// name it sent.
				intent.putExtra("ZCity", getIntent().getStringExtra("ZCity"));
				intent.putExtra("Id", lists.get(position).Id);
				intent.putExtra("VName", lists.get(position).VName);
				// The whole row also goes in as a Parcelable under "UID"; XiaoQuBDActivity reads
				// it back with getParcelableExtra.
				intent.putExtra("UID", (Parcelable) lists.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void setData() {
		if (Utils.isConnected()) {
			progress.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {	
					List<VillageColumns> temp=SQIpUtil.XQList(0, 0, null, 0);
					if (temp!=null) {
						// Delete-then-insert runs only on a non-null result, so a failed fetch
						// leaves the earlier cached villages in place.
						manager.deleteAll();
						manager.insertList(temp);
					}
					// A missing "CityId" extra queries with -1.
					lists =manager.queryAll(getIntent().getLongExtra("CityId", -1));
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if (lists!=null) {
								adapter =new VillageAdapter(lists);
								listView.setAdapter(adapter);
							}	
							if (progress!=null) {
							    // An exception from dismiss is printed and ignored, so the adapter
							    // set above still stands.
							    try {
							    	progress.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}								
							}
						}
					});					
				}
			}).start();
		}else {
			lists =manager.queryAll(getIntent().getLongExtra("CityId", -1));
			if (lists!=null) {
				adapter =new VillageAdapter(lists);
				listView.setAdapter(adapter);
			}	
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}	
	}

}

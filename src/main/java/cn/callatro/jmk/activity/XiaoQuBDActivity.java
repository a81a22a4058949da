/*
 * Lets the user choose a city and a village, then binds that village. The city and village fields
 * open CityActivity and VillageActivity. Their results fill the ids, the city name and the
 * parcelable row. OK validates the input, then calls SQIpUtil.XQOPERATION on a worker thread. A
 * non-negative id is stored on the row with YID, the time and flag 1, then saved through
 * VillageHistoryManager. The saved row is returned under "UID".
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.db.VillageHistoryManager;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

/**
 * 小区绑定页面
 *
 */
public class XiaoQuBDActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * CITY is 0, and the village picker is also started with the literal 0. Both pickers' results
	 * therefore arrive in the CITY case of onActivityResult.
	 */
	public static final int CITY = 0;
	public static final int VILLAGE = 1;
	
	private TextView city;
	private TextView village;
	private ProgressDialog progress; 
	/**
	 * Set from the "FLAG" extra; when true, the back button is hidden and a first-use hint is
	 * shown.
	 */
	private boolean flag;
	private long cityid;
	private long villageid;
	private String cityString;
	private VillageColumns villageColumns;
	
	VillageHistoryManager manager;


	@Override
	protected void init() {
		flag=getIntent().getBooleanExtra("FLAG", false);
		manager=VillageHistoryManager.getInstance(this);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_xiaoqu_bd);
		if (flag) {
			findViewById(R.id.back).setVisibility(View.GONE);
			Toast.makeText(this, "初次使用，请选择小区", Toast.LENGTH_SHORT).show();
		}
		((TextView)findViewById(R.id.title_name)).setText("选择小区");
		city=(TextView) findViewById(R.id.city);
		village=(TextView) findViewById(R.id.village);
		 progress= new ProgressDialog(this);
		 progress.setMessage("小区设置中");
		 progress.setCanceledOnTouchOutside(false);
		 progress.setCancelable(false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		city.setOnClickListener(this);
		village.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.city:
			startActivityForResult(new Intent(this, CityActivity.class), CITY);
			break;
		case R.id.village:	
			// A village needs a city first, because cityid filters the village list in
			// VillageActivity.
			if (TextUtils.isEmpty(city.getText())) {
			   Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
			   break;	
			}
			startActivityForResult(new Intent(this, VillageActivity.class).putExtra("CityId", cityid)
					.putExtra("ZCity", cityString), 0);
			break;
		case R.id.ok:
			if (TextUtils.isEmpty(city.getText())||TextUtils.isEmpty(village.getText())) {
				Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isConnected()){
				Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			// villageColumns is set only by a picker result, so this stops OK before any village
			// row has come back.
			if (villageColumns==null||MyApplication.user==null||TextUtils.isEmpty(MyApplication.user.yid)) {
				Toast.makeText(this, R.string.net_not_good, Toast.LENGTH_SHORT).show();
				break;
			}
			progress.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final long id=SQIpUtil.XQOPERATION(villageid,YID,2);
					// A negative id means the bind failed: the dialog closes and a toast is shown.
					// The next check is the exact opposite, so only one branch runs.
					if (id < 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								Toast.makeText(XiaoQuBDActivity.this, R.string.net_not_good, Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (id >= 0) {
						// The server's id and the current YID, time and flag 1 are written onto
						// the picked row before it is saved.
						villageColumns.StateId = id;
						villageColumns.Yid = YID;
						villageColumns.AddTime = System.currentTimeMillis();
						villageColumns.flag = 1;
						try {
							// A return of -1 counts as failure: the screen finishes without
							// setResult, so the caller gets the default cancelled result.
							if (manager.updateOne(villageColumns)!=-1) {
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										Toast.makeText(XiaoQuBDActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
										Intent data=new Intent();
										data.putExtra("UID", villageColumns);
									    setResult(RESULT_OK,data);
										progress.dismiss();
										finish();
									}
								});
							}else {
								progress.dismiss();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
									
					}
				}
			}).start();	
			break;
		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CITY:
			if (resultCode==RESULT_OK) {
				// These keys are the ones VillageActivity puts in its result; a missing key gives
				// -1.
				cityid=data.getLongExtra("CityId", -1);
				villageid=data.getLongExtra("Id", -1);
				cityString=data.getStringExtra("ZCity");
				villageColumns=data.getParcelableExtra("UID");
				// The city name is copied onto the row, so the returned "UID" carries it.
				villageColumns.ZCity=cityString;
				city.setText(cityString);
				village.setText(data.getStringExtra("VName"));
				Utils.logger("bd", cityid+"   "+villageid);
			}
			break;

		default:
			break;
		}
	}

}

/*
 * Shows the details of one complaint: it reads several ids from the launching Intent, cancels the
 * notification whose id matches the first one, and fetches the record on a background thread. The
 * result fills the header fields, a photo grid and a list of trace entries. The first trace entry
 * also supplies the contact name, phone and avatar. The shared trace list lets the collapse/expand
 * click handler act only once entries have loaded, and the dial button calls whatever number the
 * contact row shows.
 */
package cn.callatro.jmk.activity.wuye;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.anju.CustomerServiceActivity;
import cn.callatro.jmk.adapter.BXDetailItemPicAdapter;
import cn.callatro.jmk.adapter.GZAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.Trace;
import cn.callatro.jmk.data.WYTSDetail;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;
import cn.callatro.jmk.views.ImageCircleView;
import cn.callatro.jmk.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class WYTSDetailActivity extends BaseActivity implements View.OnClickListener {
	private MyGridView gridview;
	private TextView time;
	private TextView state;
	private TextView address;
	private TextView content;
	private TextView name;
	private TextView tel;
	private TextView dail;
	private String id;
	public ImageCircleView avatar;
	private ImageLoader loader;
	int avatarsize;
	/**
	 * Replaced by the fetched record's traceList on load, so it can become null; the click handler
	 * and the adapter both read this field.
	 */
	List<Trace> gzlists = new ArrayList<Trace>();
	GZAdapter gzadapter;
	ListView gzlist;

	private String processInstanceId;// 流程的id
	private String taskid;
	private String type;

	/**
	 * Spacer whose height is set to the trace list's height when that list is collapsed.
	 */
	View bottttt;

	TextView total;

	@Override
	protected void init() {
		// Used both as the notification id to cancel and as the first argument of the detail
		// fetch.
		id = getIntent().getStringExtra("ID1");
		avatarsize = getResources().getDimensionPixelOffset(
				R.dimen.wybx_avatar);
		processInstanceId = getIntent().getStringExtra("ID2");
		taskid = getIntent().getStringExtra("ID3");
		type = getIntent().getStringExtra("ID4");
		loader = new ImageLoader(this);
		NotificationManager nm = (NotificationManager) MyApplication
				.getInstance_2()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Integer.valueOf throws NumberFormatException for a null or non-numeric id; catching it
		// lets init finish without cancelling anything.
		try {
			nm.cancel(Integer.valueOf(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.logger("id", id + "   " + processInstanceId + "  " + taskid
				+ "  " + type);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_ts_detail);
		bottttt = findViewById(R.id.bottttt);
		((TextView) findViewById(R.id.title_name)).setText("投诉详情");
		gridview = (MyGridView) findViewById(R.id.gridview);
		time = (TextView) findViewById(R.id.time);
		state = (TextView) findViewById(R.id.state);
		address = (TextView) findViewById(R.id.address);
		content = (TextView) findViewById(R.id.content);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		dail = (TextView) findViewById(R.id.dail);
		avatar = (ImageCircleView) findViewById(R.id.avatar);
		gzlist = (ListView) findViewById(R.id.gzlist);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.dail).setOnClickListener(this);
		findViewById(R.id.gz_right).setOnClickListener(this);
		findViewById(R.id.lxkf).setOnClickListener(this);
		findViewById(R.id.gd_rela).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gd_rela:
		case R.id.gz_right:
			// With no trace entries loaded, the click does nothing and the arrow's selected state
			// is left unchanged.
			if (gzlists != null && gzlists.size() > 0) {
				if (gzlist.isShown()) {

					// Runs before the list is hidden, so the height read is the one the list
					// occupied while shown.
					bottttt.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, gzlist.getHeight()));

					gzlist.setVisibility(View.GONE);

				} else {

					gzlist.setVisibility(View.VISIBLE);
				}
				// isShown is true only when the list and all its ancestors are visible, so the
				// arrow is selected exactly while the list is expanded.
				findViewById(R.id.gz_right).setSelected(gzlist.isShown());
			}
			break;
		case R.id.lxkf:
			startActivity(new Intent(this, CustomerServiceActivity.class)
					.putExtra("Id", MyApplication.house.Id));
			break;
		case R.id.dail:
			// Dials the text in the phone field, which is the first trace entry's candidatePhone,
			// or empty when there are no entries.
			Intent i = new Intent("android.intent.action.VIEW", Uri.parse("tel:"
					+ tel.getText().toString()));
			startActivity(i);
			break;
		}
	}

	@Override
	public void setData() {
		super.setData();
		// Without a connection nothing is fetched and no loading indicator is started.
		if (!Utils.isConnected()) {
			showToast(R.string.net_not_connect);
		} else {
			loadingStart();
			// The fetch runs off the UI thread; every view update is posted back through
			// runOnUiThread.
			new Thread(new Runnable() {
				

				@Override
				public void run() {
					
					final WYTSDetail item=WYBXIpUtil.getTSDetail(id,
							taskid, processInstanceId, type);
				
					if(item!=null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								time.setText(item.addTime);
								state.setText(item.status);
								address.setText(item.position);
								content.setText(item.target);
								gzlists = item.traceList;
								// The trace list starts collapsed even when it has entries; its
								// first entry is shown as the contact person.
								if (gzlists != null && gzlists.size() > 0) {
									gzlist.setVisibility(View.GONE);
									Trace t = gzlists.get(0);
									name.setText(t.candidateName + "-"
											+ t.candidatePost);
									tel.setText(t.candidatePhone);
									dail.setVisibility(View.VISIBLE);
									// Also rejects the literal text "null" as well as empty
									// values.
									if (!TextUtils.isEmpty(t.avatar)
											&& !"null".equals(t.avatar)) {
										// For example, with avatarsize 96 the query becomes
										// w=96&h=96&gurl= followed by the avatar value.
										String url = String
												.format(IpUtil.WY_API
														+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s",
														avatarsize, avatarsize,
														t.avatar);
										avatar.setTag(url);
										loader.DisplayImage(url, avatar, false);
									} else {
										loader.DisplayImage("", avatar, false);
									}
									avatar.setVisibility(View.VISIBLE);
								} else {
									name.setText("暂无");
									tel.setText("");
									dail.setVisibility(View.GONE);
									gzlist.setVisibility(View.GONE);
									avatar.setVisibility(View.GONE);
								}

								// The photo grid is shown only when imageList is non-null and has
								// a positive length.
								if (item.imageList!=null && item.imageList.length()>0) {
									gridview.setAdapter(new BXDetailItemPicAdapter(
											WYTSDetailActivity.this, item.imageList,
											loader));
									gridview.setVisibility(View.VISIBLE);
								} else
									gridview.setVisibility(View.GONE);

								// The adapter is built even when gzlists is null or empty; the
								// click guard keeps the list from being expanded in that case.
								gzadapter = new GZAdapter(WYTSDetailActivity.this,0,
										gzlists);
								gzadapter.setLoader(loader);
								gzlist.setAdapter(gzadapter);
								loadingStop();
							}
						});
					}else{
						// A null result leaves every field as laid out and only shows a not-found
						// message.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("未找到投诉详情");
								loadingStop();
							}
						});
					}
				}
			}).start();
		}
	}
}

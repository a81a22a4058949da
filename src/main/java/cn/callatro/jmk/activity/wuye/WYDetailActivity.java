/*
 * Shows the details of one repair request. init reads four intent extras and clears a notification
 * keyed by the first. initWeight inflates the layout and attaches a header and a total footer to
 * the consumables list. setData fetches the record on a background thread and fills the views on
 * the UI thread. The trace and consumables sections start hidden, and onClick toggles them from
 * their header rows; it also dials the handler, opens customer service or closes the screen.
 */
package cn.callatro.jmk.activity.wuye;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.anju.CustomerServiceActivity;
import cn.callatro.jmk.adapter.BXDetailItemPicAdapter;
import cn.callatro.jmk.adapter.GZAdapter;
import cn.callatro.jmk.adapter.QDAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.Trace;
import cn.callatro.jmk.data.WYBXDetail;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYBXIpUtil;
import cn.callatro.jmk.views.ImageCircleView;
import cn.callatro.jmk.views.MyGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WYDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView address,dail,tel,content,name,time,state,yytime;
	private String id,processInstanceId,taskid,type;
	public ImageCircleView avatar;
	private MyGridView gridview;
	private ImageLoader loader;
	int avatarsize ;
	ListView qdlist,gzlist;
	QDAdapter qdadapter;
	GZAdapter gzadapter;
	/**
	 * Starts empty, so the size check in onClick fails until setData replaces it with the fetched
	 * list, which may then be null.
	 */
	List<Trace> gzlists=new ArrayList<Trace>();
	List<WYBXDetail.Consumable> qdlists=new ArrayList<WYBXDetail.Consumable>();
	TextView wxheader,total;
	/**
	 * The pattern #.00 always prints two decimals and drops a leading zero, so 12.5 gives 12.50
	 * and 0.5 gives .50.
	 */
	DecimalFormat decimalFormat=new DecimalFormat("#.00");
	View bottttt;
	LinearLayout qdlinear;
	@Override
	protected void init() {
		// All four extras are passed to WYBXIpUtil.getDetail in setData, and id also keys the
		// notification cancelled below.
		id=getIntent().getStringExtra("ID1");
		avatarsize=getResources().getDimensionPixelOffset(R.dimen.wybx_avatar);
		processInstanceId = getIntent().getStringExtra("ID2");
		taskid = getIntent().getStringExtra("ID3");
		type=getIntent().getStringExtra("ID4");
		loader =new ImageLoader(this);
		NotificationManager mNotificationManager =
		        (NotificationManager) MyApplication.getInstance_2().getSystemService(Context.NOTIFICATION_SERVICE);
		// Integer.valueOf throws on a missing or non-numeric id, and catching it lets init finish
		// without clearing a notification.
		try {
			mNotificationManager.cancel(Integer.valueOf(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.logger("id", id+"   "+processInstanceId+"  "+taskid+"  "+type);
	}

	
	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_wy_detail);
		bottttt=findViewById(R.id.bottttt);
		((TextView)findViewById(R.id.title_name)).setText("报修详情");
		gridview=(MyGridView)findViewById(R.id.gridview);
		qdlinear=(LinearLayout)findViewById(R.id.qdlinear);
		findViewById(R.id.yytime_line).setVisibility(View.VISIBLE);
		time=(TextView)findViewById(R.id.time);
		state=(TextView)findViewById(R.id.state);
		address=(TextView)findViewById(R.id.address);
		content=(TextView)findViewById(R.id.content);
		name=(TextView)findViewById(R.id.name);
		tel=(TextView)findViewById(R.id.tel);
		dail=(TextView)findViewById(R.id.dail);
		yytime=(TextView)findViewById(R.id.yytime);
		avatar=(ImageCircleView)findViewById(R.id.avatar);
		wxheader=(TextView)findViewById(R.id.wxqd);
		qdlist=(ListView)findViewById(R.id.qdlist);
		gzlist=(ListView)findViewById(R.id.gzlist);
		// The header and footer are added here, before setAdapter runs in setData, as older
		// Android versions require; the footer's total view later shows the summed price.
		View he=LayoutInflater.from(this).inflate(R.layout.adapter_wywx_header, null);
		qdlist.addHeaderView(he);
		View v=LayoutInflater.from(this).inflate(R.layout.footer_qingdan, null);
		total=(TextView)v.findViewById(R.id.total);
		qdlist.addFooterView(v);
	}

	@Override
	protected void setListener() {
		// Each lookup needs the layout set in initWeight to be in place, or findViewById returns
		// null.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.dail).setOnClickListener(this);
		findViewById(R.id.gz_right).setOnClickListener(this);
		findViewById(R.id.qd_right).setOnClickListener(this);
		findViewById(R.id.lxkf).setOnClickListener(this);
		findViewById(R.id.gd_rela).setOnClickListener(this);
		findViewById(R.id.wx_rela).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gd_rela:
		case R.id.gz_right:
			// Toggling needs at least one trace. Before hiding, bottttt's height is fixed at the
			// current combined height of the consumables block and the trace list, while both are
			// still measured; width -1 is MATCH_PARENT.
			if (gzlists!=null&&gzlists.size()>0) {
				if (gzlist.isShown()) {
					bottttt.setLayoutParams(new LinearLayout.LayoutParams(-1, qdlinear.getHeight()+gzlist.getHeight()));
					gzlist.setVisibility(View.GONE);
				}else{
					gzlist.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.gz_right).setSelected(gzlist.isShown());
			}
			break;
		case R.id.lxkf:
			startActivity(new Intent(this, CustomerServiceActivity.class).
					putExtra("Id", MyApplication.house.Id));
			break;
		case R.id.wx_rela:
		case R.id.qd_right:
			// Same toggle for the consumables block, but with no empty check, so it also responds
			// when no list was fetched.
			if (qdlinear.isShown()) {
				bottttt.setLayoutParams(new LinearLayout.LayoutParams(-1, gzlist.getHeight()+qdlinear.getHeight()));
				qdlinear.setVisibility(View.GONE);
			}else{
				qdlinear.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.qd_right).setSelected(qdlinear.isShown());
			break;
		case R.id.dail:
				// ACTION_VIEW with a tel: URI opens the dialer prefilled with the number shown in
				// tel, without placing the call.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+tel.getText().toString()));
				startActivity(i);
			break;
		default:
			break;
		}
	}
	@Override
	public void setData() {
		super.setData();
		// When offline, the load is skipped and the loading indicator is never started.
		if (!Utils.isConnected()) {
			showToast(R.string.net_not_connect);
		}else {
			loadingStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs off the UI thread, and its result is applied inside
					// runOnUiThread because views may only be changed there.
					final WYBXDetail item = WYBXIpUtil.getDetail(id, taskid, processInstanceId, type);
					if (item!=null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								time.setText(item.addTime);
								state.setText(item.status);
								yytime.setText(item.appointmentTimeBegin);
								address.setText(item.position);
								content.setText(item.target);
								qdlists=item.consumableList;
								gzlists=item.traceList;
								if(gzlists!=null&&gzlists.size()>0){
									gzlist.setVisibility(View.GONE);
									// the first trace entry holds the current handler
									Trace item = gzlists.get(0);
									name.setText(item.candidateName + "-" + item.candidatePost);
									tel.setText(item.candidatePhone);
									dail.setVisibility(View.VISIBLE);
									if (!TextUtils.isEmpty( item.avatar)&&!"null".equals( item.avatar)) {
										// Requests the avatar resized to a square of avatarsize
										// pixels and stores the URL as the view's tag; empty or
										// literal "null" values skip this.
										String avatarString = String.format(IpUtil.WY_API+"/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", avatarsize, avatarsize, item.avatar);
										avatar.setTag(avatarString);
										loader.DisplayImage(avatarString, avatar, false);
									} else {
										loader.DisplayImage("", avatar, false);
									}
									avatar.setVisibility(View.VISIBLE);
								}else{
									name.setText("暂无");
									tel.setText("");
									dail.setVisibility(View.GONE);
									gzlist.setVisibility(View.GONE);
									avatar.setVisibility(View.GONE);
								}
								// item refers to the WYBXDetail again here, because the Trace
								// named item only existed in the block above.
								if(item.imageList!=null&&item.imageList.length()>0){
									gridview.setAdapter(new BXDetailItemPicAdapter(WYDetailActivity.this, item.imageList, loader));
									gridview.setVisibility(View.VISIBLE);
								}else{
									gridview.setVisibility(View.GONE);
								}
								
								if(qdlists!=null&&qdlists.size()>0){
									// Sums totalPrice over every consumable, so 10.5 and 4.25 give
									// 14.75, which the footer shows as 14.75.
									double tot=0;
									for (WYBXDetail.Consumable con : qdlists) {
										tot+=con.totalPrice;
									}
									total.setText(decimalFormat.format(tot));
									qdlinear.setVisibility(View.GONE);
								}else{
									qdlinear.setVisibility(View.GONE);
								}
								if(qdlists!=null&&qdlists.size()>0){
									wxheader.setText("以下是您的维修清单，如有疑问，联系相关客服人员");
									qdlist.setVisibility(View.VISIBLE);
								}else{
									wxheader.setText("暂无维修清单，如有疑问，请联系相关客服人员");
									qdlist.setVisibility(View.GONE);
								}
								// Adapters are rebuilt from the fetched lists on every load, and
								// loadingStop runs on both the found and not-found paths.
								qdadapter = new QDAdapter(WYDetailActivity.this, 0, qdlists);
								gzadapter = new GZAdapter(WYDetailActivity.this, 0, gzlists);
								gzadapter.setLoader(loader);
								qdlist.setAdapter(qdadapter);
								gzlist.setAdapter(gzadapter);
								loadingStop();
							}
						});
					}else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showToast("未找到报修详情");
								loadingStop();
							}
						});
					}
				}
			}).start();
		}
	}
}

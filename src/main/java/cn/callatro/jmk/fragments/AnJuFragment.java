/*
 * Shows the houses the current phone number holds in the selected village, with one selected
 * house's details and a grid of service shortcuts. setData fetches the house list on a worker
 * thread through WYIpUtil.getHouseList; setLocal then builds the horizontally scrolling tab strip
 * (gridView inside scro) on the UI thread and shows the first house. Tapping a tab clears the
 * details, and getHouseInfo refetches that house in the background and writes it back into the
 * list. Three of the four shortcuts need a selected house and call showDialog otherwise.
 * onVillageChange, registered with MainActivity in onAttach, resets the screen and reloads; every
 * displayed house is also stored in MyApplication.house.
 */
package cn.callatro.jmk.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.NoticeListActivity;
import cn.callatro.jmk.activity.anju.AjAllZHActivity;
import cn.callatro.jmk.activity.anju.CustomerServiceActivity;
import cn.callatro.jmk.activity.anju.InviteActivity;
import cn.callatro.jmk.activity.anju.RenZhengActivity;
import cn.callatro.jmk.activity.wuye.WYRepairActivity;
import cn.callatro.jmk.activity.wuye.WYTSActivity;
import cn.callatro.jmk.adapter.AJGridAdapter;
import cn.callatro.jmk.adapter.FangWuTitleAdapter;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.utils.WYIpUtil;
import cn.callatro.jmk.views.MyGridView;
import cn.callatro.jmk.views.MyHorizolScrollView;
import cn.callatro.jmk.views.MyScrollView;
import cn.callatro.jmk.views.RenzhengDialog;

import com.easemob.net.CommonLog;

import java.util.ArrayList;

/**
 * 安居
 */
public class AnJuFragment extends BaseFragment implements View.OnClickListener,MainActivity.VillageChange{
	private TextView xiaoqu;
	private TextView shenfen;//小区身份
	private TextView qitazhuhu;//其它住户
	private MyGridView grid;
	
	private TextView tingshi;
	private TextView pingmi;
	private Button zuhuButton;
	private Button inviteButton;
	private LinearLayout house_title;
	
	private MyScrollView scroll;

	public final static String RZFLAG = "RZFLAG";
	public final static String RZACTION = "cn.callatro.renzheng";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View aj=inflater.inflate(R.layout.fragment_aj, container, false);
		return aj;
	}
	private Activity instance;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so setLocal can post to the UI thread through this reference rather than through
		// getActivity().
		this.instance=activity;
		// Only a MainActivity host calls back into onVillageChange when the village changes.
		if(activity instanceof MainActivity)
			((MainActivity)activity).setOnvillageChange1(this);
	}
	private String phone;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The phone number keys both getHouseList and getHouse; it falls back to the stored
		// "Phone" preference, or an empty string if that is absent.
		if(MyApplication.user!=null&&MyApplication.user.phone!=null)
			phone=MyApplication.user.phone;
		else
			phone=SharedPreferencesUtils.getSharedPreferences(getActivity()).getString("Phone", "");
		
		house_title=(LinearLayout) getView().findViewById(R.id.house_title);
		tingshi=(TextView)getView().findViewById(R.id.tingshi);
		pingmi=(TextView)getView().findViewById(R.id.pingmi);
		zuhuButton=(Button)getView().findViewById(R.id.zuhuButton);
		inviteButton=(Button)getView().findViewById(R.id.inviteButton);
		scroll=(MyScrollView) getView().findViewById(R.id.scroll);
		zuhuButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		
		xiaoqu=(TextView) getView().findViewById(R.id.xiaoqu);
		shenfen=(TextView) getView().findViewById(R.id.shenfen);
		qitazhuhu=(TextView) getView().findViewById(R.id.qitazhuhu);
		grid=(MyGridView) getView().findViewById(R.id.grid);
		
		String [] name=getResources().getStringArray(R.array.aj_grid_name);
		int nameLen=name.length;
		// bg runs in step with name, so entry i of aj_grid_bg is the background for grid item i;
		// an entry that is not a resource yields 0.
		int bg[]=new int[nameLen];
		TypedArray ta=getResources().obtainTypedArray(R.array.aj_grid_bg);
		for(int i=0;i<nameLen;i++){
			bg[i]=ta.getResourceId(i, 0);
		}
		// The TypedArray must be recycled once the ids are copied out.
		ta.recycle();
		
		AJGridAdapter ajGridAdapter=new AJGridAdapter(getActivity(),name,bg);
		grid.setAdapter(ajGridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0, 2 and 3 need a selected house: list and adapter present,
				// getSelect() below the list size, and a non-null entry. Position 1 always opens
				// the notice list. Cases 0 and 3 pass the whole HouseColumns as a Parcelable, case
				// 2 only its Id.
				switch(position){
				case 0:
					if(houseLists!=null&&fangwuAdapter!=null&&fangwuAdapter.getSelect()<houseLists.size()&&houseLists.get(fangwuAdapter.getSelect())!=null)
						startActivity(new Intent(getActivity(),WYRepairActivity.class).putExtra("Id", (Parcelable) houseLists.get(fangwuAdapter.getSelect())));
					else{
						showDialog();
					}
					break;
				case 1:
					startActivity(new Intent(getActivity(),NoticeListActivity.class).putExtra("SystemFlag", 0));
					break;
				case 2:
					if(houseLists!=null&&fangwuAdapter!=null&&fangwuAdapter.getSelect()<houseLists.size()&&houseLists.get(fangwuAdapter.getSelect())!=null){
						startActivity(new Intent(getActivity(),CustomerServiceActivity.class).putExtra("Id",houseLists.get(fangwuAdapter.getSelect()).Id));
					}
					else{
						showDialog();
					}
					break;
				case 3:
					if(houseLists!=null&&fangwuAdapter!=null&&fangwuAdapter.getSelect()<houseLists.size()&&houseLists.get(fangwuAdapter.getSelect())!=null)
						startActivity(new Intent(getActivity(),WYTSActivity.class).putExtra("Id", (Parcelable) houseLists.get(fangwuAdapter.getSelect())));
					else{
						showDialog();
					}
					break;
				}
			}
		});
		
		// Width of one house tab; it sets the strip width in setLocal and the scroll offset when a
		// tab is chosen.
		gridWidth=getResources().getDimensionPixelOffset(R.dimen.fw_title_grid_width);
		scro_line=(LinearLayout) getView().findViewById(R.id.scro_line);
		scro=(MyHorizolScrollView) getView().findViewById(R.id.scrolll);
		gridView=(GridView) getView().findViewById(R.id.gridView);
		left=(ImageView) getView().findViewById(R.id.left);
		right=(ImageView) getView().findViewById(R.id.right);
		
		scro.setOnScrollListener(new MyHorizolScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollX) {
				Utils.logger("scrollX", scrollX+"");
				Utils.logger("left", " "+left.getWidth());
				// Left arrow hides at the start and right arrow at the end, where scrollX equals
				// strip width minus viewport width; any other offset shows both. At the start the
				// right arrow is left as it was.
				if(scrollX==0){
					left.setVisibility(View.GONE);
				}
				else if(scrollX==(scro_line.getWidth()-scro.getWidth())){
					Utils.logger("scroll", scrollX+"  "+(scro_line.getWidth()-scro.getWidth()));
					right.setVisibility(View.GONE);
				}
				else{
					right.setVisibility(View.VISIBLE);
					left.setVisibility(View.VISIBLE);
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is marked and the old details cleared, with loading shown, before
				// the background fetch starts.
				fangwuAdapter.setSelection(position);
				HouseColumns h=houseLists.get(position);
				loadingStart();
				setHouseInfo(null);
				getHouseInfo(position, h.Id);
				
				// Puts the chosen tab at the left edge: with gridWidth 100 px, position 2 scrolls
				// to x = 200.
				scro.scrollTo(gridWidth*position, 0);
				// Arrows are only adjusted when there are more than TAB_NUM (3) houses, because
				// only then can the strip scroll.
				if(houseLists.size()>TAB_NUM){
				if(position==0){
					left.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
				}
				else if(position==houseLists.size()-1){
					right.setVisibility(View.GONE);
					left.setVisibility(View.VISIBLE);
				}
				else{
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
				}
				}
			}
		});
		
		loadingStart();
		
		setData();
		
	}
	
	private void getHouseInfo(final int position,final long id) {
		// The list reference is captured now, so the fetched house lands in the list that was
		// shown when the tab was tapped, even if houseLists is replaced meanwhile.
		final ArrayList<HouseColumns> list=houseLists;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HouseColumns h=WYIpUtil.getHouse(phone, id);
				// A null result leaves the list entry untouched, but setHouseInfo(null) still
				// clears the displayed details.
				if(h!=null)
					list.set(position, h);
				Activity activity=getActivity();
				// If the fragment is detached by then, nothing is posted and loadingStop is not
				// called.
				if(activity!=null)
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingStop();
							setHouseInfo(h);
						}
					});
			}
		}).start();
	}
	void setHouseInfo(HouseColumns h){
		// Publishes the displayed house globally; null clears it as well as every field.
		MyApplication.house=h;
		if(h==null){
			tingshi.setText("");
			pingmi.setText("");
			xiaoqu.setText("");
			shenfen.setText("");
			qitazhuhu.setText("");
			zuhuButton.setVisibility(View.GONE);
			inviteButton.setVisibility(View.GONE);
		}
		else{
			tingshi.setText(h.HType);
			pingmi.setText(h.HSize);
			xiaoqu.setText(h.Address);
			qitazhuhu.setText(h.HouseMemberCount+"");
			// Identity 1 shows both buttons; 2 and 3 show the zuhu button and keep the invite
			// button's space as INVISIBLE; any other value hides both.
			switch(h.Identity){
			case 1:
				shenfen.setText("业主");
				zuhuButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				shenfen.setText("租户");
				zuhuButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.INVISIBLE);
				break;
			case 3:
				shenfen.setText("家人");
				zuhuButton.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.INVISIBLE);
				break;
			default:
				shenfen.setText("");
				zuhuButton.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	private void setData(){
		if(Utils.isConnected()){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A village whose Vid is missing, empty or the literal text "null" counts as no
				// village, so the details are cleared and the title strip hidden.
				if(MyApplication.villageColumns==null||TextUtils.isEmpty(MyApplication.villageColumns.Vid)||"null".equals(MyApplication.villageColumns.Vid)){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setHouseInfo(null);
							house_title.setVisibility(View.GONE);
							loadingStop();
						}
					});
					return;
				}
				// Network call on this worker thread; a null result is handled in setLocal as an
				// empty list.
				houseLists=WYIpUtil.getHouseList(phone, MyApplication.villageColumns.Vid);
				setLocal();
			}
		}).start();
		}
		else{
			setHouseInfo(null);
			loadingStop();
			house_title.setVisibility(View.GONE);
		}
	}
	
	private MyHorizolScrollView scro;
	ImageView left;
	ImageView right;
	private LinearLayout scro_line;

	private GridView gridView;
	private ArrayList<HouseColumns> houseLists;
	private FangWuTitleAdapter fangwuAdapter;
	
	private int gridWidth;
	private static final int TAB_NUM=3;
	/**
	 * 显示用户的房屋列表头部
	 */
	private void setLocal() {
		// The thread only hands the work back to the UI thread through instance.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(instance!=null)
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingStop();
						if(houseLists!=null&&houseLists.size()>0){
							// With more than 3 houses the strip is made gridWidth times the count
							// wide, e.g. 5 houses at 100 px give 500 px, and gl decides the right
							// arrow after layout; with 3 or fewer the strip fills the width and
							// both arrows hide.
							if(houseLists.size()>TAB_NUM){
								left.setVisibility(View.GONE);
								scro.getViewTreeObserver().addOnGlobalLayoutListener(gl);
								width1=gridWidth*houseLists.size();
								LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(width1, LinearLayout.LayoutParams.WRAP_CONTENT);
								gridView.setLayoutParams(params);
							}
							else{
								left.setVisibility(View.GONE);
								right.setVisibility(View.GONE);
								LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								gridView.setLayoutParams(params);
							}
							
							scro.scrollTo(0, 0);
							
							// The tab strip is only worth showing when there is more than one
							// house to choose from.
							if(houseLists.size()==1)
								house_title.setVisibility(View.GONE);
							else
								house_title.setVisibility(View.VISIBLE);
							fangwuAdapter=new FangWuTitleAdapter(instance, houseLists);
							gridView.setAdapter(fangwuAdapter);
							
							// One column per house keeps all tabs in a single row.
							gridView.setNumColumns(houseLists.size());
							gridView.setSelection(0);
							setHouseInfo(houseLists.get(0));
						}
						else{
							house_title.setVisibility(View.GONE);
							setHouseInfo(null);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Total strip width set by setLocal and compared with the viewport width in gl.
	 */
	int width1;
	@SuppressLint("NewApi")
	ViewTreeObserver.OnGlobalLayoutListener gl=new ViewTreeObserver.OnGlobalLayoutListener() {
		

		@Override
		public void onGlobalLayout() {
			if(Build.VERSION.SDK_INT<16){
				scro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}else{
				scro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			if(scro.getWidth()<width1){
				right.setVisibility(View.VISIBLE);
			}
			else{
				right.setVisibility(View.GONE);
				CommonLog.log("scro_line.getWidth()","=="+scro_line.getWidth());
				CommonLog.log("scro.getWidth()","==="+scro.getWidth());
			}
			Utils.logger("gl", scro.getWidth()+"   "+width1);
		}
	};
	
	
	@SuppressLint("NewApi")
	ViewTreeObserver.OnGlobalLayoutListener scroll_gl=new ViewTreeObserver.OnGlobalLayoutListener() {
		
		
		@Override
		public void onGlobalLayout() {
			int height=gridView.getHeight();
			if(height>0){
				scro.setLayoutParams(new RelativeLayout.LayoutParams(scro.getWidth(), height));
				if(Build.VERSION.SDK_INT<16){
					gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}else{
					gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
			Utils.logger("宽 scroll_gl", scro.getWidth()+"   "+width1);
			Utils.logger("height", height+"");
		}
	};


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zuhuButton:
			// Request code 123 is the one onActivityResult handles; the whole list and the
			// selected index go along so the result can replace both.
			startActivityForResult(new Intent(getActivity(),AjAllZHActivity.class).
					putParcelableArrayListExtra("list", houseLists).putExtra("position", fangwuAdapter.getSelect()),123);
			break;
		case R.id.inviteButton:
			// The invite passes the selected house's HId, not its Id, together with the current
			// village Vid.
			startActivity(new Intent(getActivity(),InviteActivity.class)
					.putExtra("hid", houseLists.get(fangwuAdapter.getSelect()).HId)
					.putExtra("vid", MyApplication.villageColumns.Vid));
			break;
		}

	}
	
	void showDialog(){
		// With a valid village the dialog offers RenZhengActivity; without one a centered toast is
		// shown instead.
		if(MyApplication.villageColumns!=null&&!TextUtils.isEmpty(MyApplication.villageColumns.Vid)&&!"null".equals(MyApplication.villageColumns.Vid)){
			RenzhengDialog.Builder builder = new RenzhengDialog.Builder(getActivity());
			builder.set("");
			builder.setPositiveButton("认证", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(getActivity(),RenZhengActivity.class));
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else{
			Toast toast=Toast.makeText(getActivity(), "抱歉，该功能只对绑定房屋用户开放！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * 从住户列表返回后，更新选中的房屋
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==123&&data!=null){
			// The returned list replaces houseLists and its position defaults to 0; arrows follow
			// the same rule as a tab tap, except that 3 or fewer houses, or no list, hide both.
			int position=data.getIntExtra("position", 0);
			houseLists=data.getParcelableArrayListExtra("list");
			gridView.setSelection(position);
			scro.scrollTo(gridWidth*position, 0);
			fangwuAdapter.setSelection(position);
			if(houseLists!=null){
				setHouseInfo(houseLists.get(position));
				if(houseLists.size()>TAB_NUM){
					if(position==0){
						left.setVisibility(View.GONE);
						right.setVisibility(View.VISIBLE);
					}
					else if(position==houseLists.size()-1){
						right.setVisibility(View.GONE);
						left.setVisibility(View.VISIBLE);
					}
					else{
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
					}
				}
				else{
					left.setVisibility(View.GONE);
					right.setVisibility(View.GONE);
				}
			}
			else{
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {//fragment切换
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onVillageChange(VillageColumns village) {
		// Resets to the empty state with loading shown before reloading the new village's houses.
		house_title.setVisibility(View.GONE);
		houseLists=null;
		setHouseInfo(null);
		loadingStart();
		setData();
	}
	
}

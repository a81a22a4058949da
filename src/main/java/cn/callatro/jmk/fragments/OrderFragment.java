/*
 * Shows a grid of menu entries for the selected village, above a banner image scaled to the screen
 * width. Once the activity exists, it builds a fixed fallback list of web links. If a village is
 * set and the device is online, it fetches that village's menu on a background thread and appends
 * the fallback entries. It shows the fallback alone when offline, when the fetch returns null, or
 * when the first entry belongs to another village. Registering with MainActivity in onAttach makes
 * each village change hide the grid and rerun the same load.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.SecKillActivity;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.activity.ZhongzhengActivity;
import cn.callatro.jmk.activity.function.HuodongActivity;
import cn.callatro.jmk.activity.function.MarketActivity;
import cn.callatro.jmk.activity.function.OtherActivity;
import cn.callatro.jmk.adapter.OrderMenuAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements MainActivity.VillageChange{
	
	OrderMenuAdapter adapter;
	List<MenuColumns> menuLists;
	private Activity instance;
	private GridView gridView;
	/**
	 * tempnames and tempurls are paired by index, so both arrays must keep the same length; the
	 * loop reads tempurls at each tempnames position.
	 */
	String[] tempnames = {"粮油","果蔬","特产","蛋糕","年货","生鲜","外卖","其他"};
	String[] tempurls = {"http://203.0.113.10:42777/list/list03.html","http://203.0.113.10:42777/list/list01.html","http://203.0.113.10:42777/list/list05.html","http://203.0.113.10:42777/list/list06.html","http://203.0.113.10:42777/list/list07.html","http://203.0.113.10:42777/list/list08.html","http://203.0.113.10:42777/list/list09.html","http://203.0.113.10:42777/list/list10.html"};
	int[] tempPic = {};
	private List<MenuColumns> templists;
	ImageView image;
	ImageLoader loader;

	public OrderFragment() {
		loader = new ImageLoader(getActivity());
	}
	
	public OrderFragment(ImageLoader loader) {
		super();
		this.loader = loader;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
		if(activity instanceof MainActivity)
			((MainActivity) activity).setOnvillageChange2(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order, container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		templists = new ArrayList<MenuColumns>();
		for (int i = 0; i < tempnames.length; i++) {
			MenuColumns item = new MenuColumns();			
			// Mark -1 routes a tap to WebActivity with Name as the URL, which is why the fallback
			// entries keep their link in Name.
			item.Mark = -1;
			item.ShowName = tempnames[i];
			// no picture configured for this entry
			item.drawable = i < tempPic.length ? tempPic[i] : 0;
			item.Name = tempurls[i];
			templists.add(item);
		}
		
		gridView = (GridView) getView().findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes menuLists, which must be the list the current adapter was built
				// from; every load path assigns both together.
				MenuColumns item = menuLists.get(position);
				switch (item.Mark) {
				case -1://外网
					startActivity(new Intent(getActivity(),WebActivity.class).putExtra("Url", item.Name));
					break;
				case 1:
					startActivity(new Intent(getActivity(),HuodongActivity.class).putExtra("UID", item));
					break;
				case 2:
					startActivity(new Intent(getActivity(),OtherActivity.class).putExtra("UID", item));
					break;
				case 3:
					startActivity(new Intent(getActivity(),MarketActivity.class).putExtra("UID", item));
					break;
				case 4:
					startActivity(new Intent(getActivity(),ZhongzhengActivity.class).putExtra("UID", item));
					break;
				case 5:
					startActivity(new Intent(getActivity(),SecKillActivity.class).putExtra("UID", item));
					break;
				default:
					break;
				}
			}
		});

		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		image = (ImageView) getView().findViewById(R.id.image);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b_10);
			if (bitmap != null && image != null) {
				if (screenWidth > 0)
				{
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					// Keeps the bitmap's aspect ratio at full screen width. For example, a 640x200
					// bitmap on a 1080-wide screen gives 200*1080/640 = 337, truncated by integer
					// division.
					int height = h * screenWidth / w;
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
					image.setLayoutParams(params);
				}
				image.setImageBitmap(bitmap);	
			}
		
		
		// With no village selected nothing is loaded here; the first load then comes from
		// onVillageChange.
		if(MyApplication.villageColumns == null){
		}
		else{
			loadingStart();
			setData();
		}
	}
	

	private void setData() {
		if(Utils.isConnected()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The menu request runs off the main thread; setLocal then posts all view
					// updates through runOnUiThread.
					menuLists = SQIpUtil.MENU(MyApplication.villageColumns.Id, 2);
					setLocal();
				}
			}).start();
		}
		else{
			loadingStop();
			menuLists = templists;
			adapter = new OrderMenuAdapter(menuLists,loader);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLocal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without the attached activity there is no route to the UI thread, so the fetched
				// result is dropped.
				if(instance!=null){
					if(menuLists!=null){
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingStop();
								MenuColumns temp = menuLists.isEmpty() ? null : menuLists.get(0);
								// The fetched menu is used only when it is non-empty and its first
								// entry's VillageId matches the current village, which discards a
								// response for a village the user has since left.
								if(temp!=null && temp.VillageId ==MyApplication.villageColumns.Id){
									// Only once, when two fetches left the same list here.
									if(!menuLists.containsAll(templists))
										menuLists.addAll(templists);
									adapter = new OrderMenuAdapter(menuLists,loader);
									gridView.setAdapter(adapter);
									gridView.setVisibility(View.VISIBLE);
								}
								else{
									menuLists = templists;
									adapter = new OrderMenuAdapter(menuLists,loader);
									gridView.setAdapter(adapter);
									gridView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					else{
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingStop();
								menuLists = templists;
								adapter = new OrderMenuAdapter(menuLists,loader);
								gridView.setAdapter(adapter);
								gridView.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onVillageChange(VillageColumns villageColumns) {
		// The grid stays hidden until setData or setLocal sets a new adapter and makes it visible
		// again.
		gridView.setVisibility(View.GONE);
		loadingStart();
		setData();		
	}
}

/*
 * Lets the user pick up to six photos from the device's albums, then hands them to one of three
 * edit screens chosen by a post type. init loads every image and album through AlbumHelper and
 * puts an all-pictures album first. The grid adapter keeps the chosen paths in its map and reports
 * the count back through a callback. A type-list tap, or the confirm button or a camera shot when
 * a type was passed in, ends in select_type, which starts the edit screen and fills the shared
 * Bimp.drr list. When no type was passed in, the confirm button first shows a type overlay whose
 * list is fetched from the server.
 */
package cn.callatro.jmk.activity.ssp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.function.ActivityEditActivity;
import cn.callatro.jmk.activity.function.MarketEditActivity;
import cn.callatro.jmk.adapter.ImageBucketAdapter;
import cn.callatro.jmk.adapter.SSPTypeAdapter;
import cn.callatro.jmk.adapter.SSP_Pic_GridAdapter;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.pic.AlbumHelper;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 选择图片界面
 */
public class SSPPicSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Post type read from the "UID" extra; null means none was chosen yet, which sets isfirst and
	 * routes confirmation through the type overlay.
	 */
	private SSPTypeColumns type;
	private boolean isfirst;

	CopyOfBitmapCache cache;

	public static final int SSP_TYPE_SELECT = 1;
	public static final String SSP_TYPE = "ssp_type";
	public static final String PIC_NUM = "pic_num";
	/**
	 * Cap on entries in Bimp.drr, for both grid picks and camera shots; the counter format wc
	 * repeats the same 6.
	 */
	public static final int TOTAL_NUM = 6;

	AlbumHelper helper;
	private List<ImageBucket> imageBucketLists;
	private View view;
	private ImageView back;
	private GridView pic_select;
	private Button ssp_bottom;
	private ListView ssp_type_list;
	private ListView ImageBucketListView;
	private TextView num;
	private TextView title_name;
	/**
	 * Selected count: it starts from the caller's "pic_num" extra, is replaced by the grid
	 * adapter's callback, rises by one per camera shot and is forwarded to the edit screen.
	 */
	private int pic_num;

	/**
	 * Counter label format; with 3 pictures selected it reads 已选(3/6).
	 */
	private String wc = "已选(%d/6)";
	private List<SSPTypeColumns> ssp_types;
	private SSPTypeAdapter ssp_type_adapter;
	ImageBucketAdapter imagebucketadapter;
	SSP_Pic_GridAdapter ssp_Pic_GridAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		type = (SSPTypeColumns) getIntent().getParcelableExtra("UID");
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		List<ImageItem> dataList = helper.getImagesItemList(false);
		imageBucketLists = helper.getImagesBucketList(false);
		// Resets every item's isSelected flag before the grid is built, so no picture starts out
		// ticked.
		for (ImageItem i : dataList) {
			i.isSelected = false;
		}
		cache = new CopyOfBitmapCache();
		pic_num = getIntent().getIntExtra("pic_num", 0);
		// Builds a synthetic album holding every image and inserts it at index 0, so position 0 in
		// the album list means all pictures.
		ImageBucket imageBucket = new ImageBucket();
		imageBucket.bucketName = "所有图片";
		imageBucket.count = dataList.size();
		imageBucket.imageList = dataList;
		imageBucketLists.add(0, imageBucket);
		imagebucketadapter = new ImageBucketAdapter(imageBucketLists,cache);//所有图片的目录list
		
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_ssp_pic_select);
		num = (TextView) findViewById(R.id.text);
		ssp_type_list = (ListView) findViewById(R.id.ssp_type_list);
		ImageBucketListView=(ListView) findViewById(R.id.album_list);
		view = findViewById(R.id.type);
		back = (ImageView) findViewById(R.id.back);
		title_name = (TextView) findViewById(R.id.title_name);
		pic_select = (GridView) findViewById(R.id.pic_select);
		ssp_bottom = (Button) findViewById(R.id.ok);
	}

	@Override
	protected void setListener() {
		view.setOnClickListener(this);
		title_name.setOnClickListener(this);
		ssp_bottom.setOnClickListener(this);
		back.setOnClickListener(this);
		ssp_type_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a type in the overlay goes straight to that type's edit screen
						// with the current selection.
						select_type(ssp_types.get(position));
					}
				});
		//相册目录listview的点击监听事件
		ImageBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				pic_select.smoothScrollToPosition(0);//移动到最上方
				ssp_Pic_GridAdapter.setSelection(position); //图片展示gridview的adapter点击控制
				imagebucketadapter.setselection(position);	//相册目录listview的adapter点击控制
				ImageBucketListView.setVisibility(View.GONE);//点击一个相册后自动消失
				title_name.setSelected(false);//改变标题字体颜色
			}
		});

	}

	@Override
	public void setData() {
		ImageBucketListView.setAdapter(imagebucketadapter);
		ssp_Pic_GridAdapter = new SSP_Pic_GridAdapter(SSPPicSelectActivity.this, imageBucketLists, pic_num, cache);//倒数第二个参数是已经选择好的图片数量
		ssp_Pic_GridAdapter
				.setTextCallback(new SSP_Pic_GridAdapter.TextCallback() {
					@Override
					public void onListen(int count) {
						num.setText(String.format(wc, count));
						pic_num = count;
					}
				});
		// With no type passed in, the adapter's selection map is emptied and isfirst makes the
		// confirm button open the type overlay instead of leaving.
		if (type == null) {
			isfirst = true;
			ssp_Pic_GridAdapter.map.clear();
		}else{
			isfirst=false;
		}
		// A transparent selector, so tapping a grid cell draws no highlight.
		pic_select.setSelector(new ColorDrawable(0));
		pic_select.setAdapter(ssp_Pic_GridAdapter);
		num.setText(String.format(wc, pic_num));
		if (isfirst) {
			// Types for the current village are loaded on a worker thread and the adapter is
			// attached back on the UI thread; with no village the overlay list stays empty and no
			// message is shown.
			if (MyApplication.villageColumns != null) {
				if (Utils.isConnected()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ssp_types = SQIpUtil
									.SSPTYPE(MyApplication.villageColumns.Id);
							if (ssp_types != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (ssp_types != null) {
											ssp_type_adapter = new SSPTypeAdapter(
													ssp_types);
											ssp_type_list
													.setAdapter(ssp_type_adapter);
										}
									}
								});
							}
						}
					}).start();
				} else {
					Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}
	
	// The camera writes to SSP_Pic_GridAdapter.path, which must outlive the process.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", SSP_Pic_GridAdapter.path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key falls back to an empty path.
		SSP_Pic_GridAdapter.path = savedInstanceState.getString("camera_path", "");
	}

	@Override
	protected void onDestroy() {
		if (cache!=null) {
			// Clears the cache that both adapters were given, before the activity goes away.
			cache.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Without a type, the overlay is shown so one can be picked; with a type, the
			// selection is handed off at once.
			if (isfirst) {
				enable(false);
			} else {
				select_type(type);
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.title_name:
			// Toggles the album list; the title's selected state marks it as open.
			if (ImageBucketListView.isShown()) {
				ImageBucketListView.setVisibility(View.GONE);
				title_name.setSelected(false);
			}else{
				title_name.setSelected(true);
				ImageBucketListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps item.Mark to an edit screen: 1 activity, 2 SSP, 3 market; any other value returns
	 * without leaving or touching Bimp.drr. Selected paths are copied out of the adapter's map and
	 * appended only while Bimp.drr holds fewer than TOTAL_NUM, so with 4 already there and 3
	 * chosen, just 2 are added. The appending runs after startActivity but within this same call,
	 * and then this screen finishes.
	 */
	private void select_type(SSPTypeColumns item) {
		Intent i = new Intent();
		switch (item.Mark) {
		case 1:
			i.setClass(SSPPicSelectActivity.this, ActivityEditActivity.class);
			break;
		case 2:
			i.setClass(SSPPicSelectActivity.this, SSPEditActivity.class);
			break;
		case 3:
			i.setClass(SSPPicSelectActivity.this, MarketEditActivity.class);
			break;
		default:
			return;
		}
		i.putExtra("UID", item);
		i.putExtra(PIC_NUM, pic_num);
		ArrayList<String> list = new ArrayList<String>();
		Collection<String> c = ssp_Pic_GridAdapter.map.values();
		Iterator<String> it = c.iterator();
		for (; it.hasNext();) {
			list.add(it.next());
		}
		startActivity(i);
		for (int ii = 0; ii < list.size(); ii++) {
			if (Bimp.drr.size() < TOTAL_NUM) {
				Bimp.drr.add(list.get(ii));
			}
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the type overlay first, then the album list; only when neither is shown does
		// the key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && view.isShown()) {
			enable(true);
		}else if (keyCode == KeyEvent.KEYCODE_BACK && ImageBucketListView.isShown()) {
			ImageBucketListView.setVisibility(View.GONE);
			title_name.setSelected(false);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is taken as a camera return: the file at SSP_Pic_GridAdapter.path is
		// added and counted only when the result is OK and Bimp.drr has room, then the flow goes
		// on as for the confirm button.
		case 1:
			if (Bimp.drr.size() < TOTAL_NUM && resultCode == RESULT_OK) {
				Bimp.drr.add(SSP_Pic_GridAdapter.path);
				pic_num++;
				num.setText(String.format(wc, pic_num));
				if (isfirst) {
					enable(false);
				} else {
					select_type(type);
				}
			}
			break;
		}
	}

	/**
	 * false shows the type overlay and disables back, title, confirm and grid, so only the overlay
	 * responds; true hides it and enables them again.
	 */
	private void enable(boolean flag) {
		view.setVisibility(flag ? View.GONE : View.VISIBLE);
		back.setEnabled(flag);
		title_name.setEnabled(flag);
		ssp_bottom.setEnabled(flag);
		pic_select.setEnabled(flag);
	}
}

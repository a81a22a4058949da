/*
 * Lets the user pick photos from the device's albums, or take one with the camera, and appends
 * their paths to the shared static list Bimp.drr, which never grows past TOTAL_NUM through this
 * class. init loads every image and the album buckets through AlbumHelper, puts a combined bucket
 * in front, and shares one CopyOfBitmapCache between the album list adapter and the grid adapter.
 * setData relies on fields set by init and initWeight, so those two must run first. The grid
 * adapter reports the selected count through a callback that updates the label and pic_num.
 * Confirming, or returning from the camera, copies the adapter's map values into Bimp.drr and
 * finishes with RESULT_OK.
 */
package cn.callatro.jmk.activity.wuye;

import android.content.Intent;
import android.graphics.Color;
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

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.ImageBucketAdapter;
import cn.callatro.jmk.adapter.SSP_Pic_GridAdapter;
import cn.callatro.jmk.pic.AlbumHelper;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.pic.CopyOfBitmapCache;
import cn.callatro.jmk.pic.ImageBucket;
import cn.callatro.jmk.pic.ImageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WYPicSelectActivity extends BaseActivity implements View.OnClickListener {
    public static final String SSP_TYPE = "ssp_type";
    public static final String PIC_NUM = "pic_num";
    public static final int SSP_TYPE_SELECT = 1;
    /**
     * Upper bound on the size of Bimp.drr, also used as the denominator of the wc label.
     */
    public static final int TOTAL_NUM = 6;
    CopyOfBitmapCache cache;
    private ImageView back;
    private GridView pic_select;
    private Button ssp_bottom;
    private TextView num;
    private int pic_num;
    private TextView title_name;

    private List<ImageBucket> imageBucketLists;
    private ListView ImageBucketListView;
    ImageBucketAdapter imagebucketadapter;
    AlbumHelper helper;

    SSP_Pic_GridAdapter ssp_Pic_GridAdapter;
    /**
     * TOTAL_NUM is joined in when the object is built, so only %d is filled later: a count of 2
     * gives "(2/6)" inside the label.
     */
    private String wc = "已选(%d/" + TOTAL_NUM + ")";

    @Override
    protected void init() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Clears isSelected on every image item returned, before any adapter is built from them.
        List<ImageItem> dataList = helper.getImagesItemList(false);
        imageBucketLists = helper.getImagesBucketList(false);
        for (ImageItem t : dataList) {
            t.isSelected = false;
        }
        cache = new CopyOfBitmapCache();
        // Number of pictures the caller already reports; it is 0 when the extra is absent.
        pic_num = this.getIntent().getIntExtra(PIC_NUM, 0);
        ImageBucket imageBucket = new ImageBucket();
        imageBucket.bucketName = "所有图片";
        imageBucket.count = dataList.size();
        imageBucket.imageList = dataList;
        // Inserting the combined bucket at index 0 shifts the real albums down by one. List
        // positions then match the indices handed to both adapters in onItemClick.
        imageBucketLists.add(0, imageBucket);
        imagebucketadapter = new ImageBucketAdapter(imageBucketLists, cache);
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_ssp_pic_select);

        num = (TextView) findViewById(R.id.text);
        ImageBucketListView = (ListView) findViewById(R.id.album_list);
        back = (ImageView) findViewById(R.id.back);
        title_name = (TextView) findViewById(R.id.title_name);
        pic_select = (GridView) findViewById(R.id.pic_select);
        ssp_bottom = (Button) findViewById(R.id.ok);
    }

    @Override
    protected void setListener() {
        title_name.setOnClickListener(this);
        ssp_bottom.setOnClickListener(this);
        back.setOnClickListener(this);

        ImageBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position goes to both adapters so the grid's album and the highlighted
                // list row stay in step. The list then closes as if the title had been tapped.
                pic_select.smoothScrollToPosition(0);
                ssp_Pic_GridAdapter.setSelection(position);
                imagebucketadapter.setselection(position);
                ImageBucketListView.setVisibility(View.GONE);
                title_name.setSelected(false);
            }
        });

    }

    @Override
    public void setData() {
        ImageBucketListView.setAdapter(imagebucketadapter);
        ssp_Pic_GridAdapter = new SSP_Pic_GridAdapter(this, imageBucketLists, pic_num, cache);
        ssp_Pic_GridAdapter.setTextCallback(new SSP_Pic_GridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                num.setText(String.format(wc, count));
                pic_num = count;
            }
        });
        // With no pictures reported by the caller, any entries left in the adapter's map are
        // dropped before the grid is shown.
        if (pic_num <= 0) {
            ssp_Pic_GridAdapter.map.clear();
        }
        pic_select.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pic_select.setAdapter(ssp_Pic_GridAdapter);
        // Sets the first label from pic_num, since the callback only fires once the adapter
        // reports a count.
        num.setText(String.format(wc, pic_num));
    }

    // The camera writes to SSP_Pic_GridAdapter.path, which must outlive the process.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState, which falls back to "" when
        // it is missing.
        outState.putString("camera_path", SSP_Pic_GridAdapter.path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SSP_Pic_GridAdapter.path = savedInstanceState.getString("camera_path", "");
    }

    @Override
    protected void onDestroy() {
        // cache is null if init never ran before destruction.
        if (cache != null) {
            cache.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                select_type();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.title_name:
                // The title toggles the album list and mirrors its visibility in the title's
                // selected state.
                if (ImageBucketListView.isShown()) {
                    ImageBucketListView.setVisibility(View.GONE);
                    title_name.setSelected(false);
                } else {
                    title_name.setSelected(true);
                    ImageBucketListView.setVisibility(View.VISIBLE);
                }

                break;

            default:
                break;
        }

    }

    // 返回还是添加
    private void select_type() {
        Intent i = new Intent();
        i.putExtra(PIC_NUM, pic_num);

        ArrayList<String> list = new ArrayList<String>();
        Collection<String> c = ssp_Pic_GridAdapter.map.values();
        Iterator<String> it = c.iterator();
        for (; it.hasNext(); ) {
            list.add(it.next());
        }

        for (int ii = 0; ii < list.size(); ii++) {
            if (Bimp.drr.size() < TOTAL_NUM) {
                Bimp.drr.add(list.get(ii));
            }

        }

        // PIC_NUM carries the adapter's count, which can exceed what actually fitted into
        // Bimp.drr.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res;
        // Back first closes an open album list and consumes the key. Only when the list is hidden
        // does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ImageBucketListView.isShown()) {
            ImageBucketListView.setVisibility(View.GONE);
            title_name.setSelected(false);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is taken as a photo saved at SSP_Pic_GridAdapter.path. If Bimp.drr is
            // already full or the result is not RESULT_OK, nothing is added and the activity stays
            // open.
            case 1:
                if (Bimp.drr.size() < TOTAL_NUM && resultCode == RESULT_OK) {
                    // The new photo goes in before the map selections, so it claims the space
                    // first. With 5 paths stored, the photo makes 6 and no selections fit.
                    Bimp.drr.add(SSP_Pic_GridAdapter.path);
                    pic_num++;
                    num.setText(String.format(wc, pic_num));
                    Intent i = new Intent();
                    i.putExtra(PIC_NUM, pic_num);

                    ArrayList<String> list = new ArrayList<String>();
                    Collection<String> c = ssp_Pic_GridAdapter.map.values();
                    Iterator<String> it = c.iterator();
                    for (; it.hasNext(); ) {
                        list.add(it.next());
                    }

                    for (int ii = 0; ii < list.size(); ii++) {
                        if (Bimp.drr.size() < TOTAL_NUM) {
                            Bimp.drr.add(list.get(ii));
                        }

                    }
                    // Ends the same way as select_type, with PIC_NUM including the photo just
                    // taken.
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}

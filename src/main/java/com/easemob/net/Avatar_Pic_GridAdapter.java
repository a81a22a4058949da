/*
 * Grid adapter for an image picker: it shows the thumbnails of the selected album bucket and, for
 * bucket 0, puts a camera tile in front of them. Tapping the camera tile starts the camera app
 * with a new file under the cache folder as output. The file path goes into the static path field
 * so the host activity can report it when the camera returns. Tapping a thumbnail ends the host
 * activity with that file's uri as the result. Both flows cast the context to Activity, so the
 * adapter must be created with one.
 */
package com.easemob.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chatuidemo2.R;
import com.easemob.net.pic.CopyOfBitmapCache;
import com.easemob.net.pic.ImageBucket;
import com.easemob.net.pic.ImageItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Avatar_Pic_GridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater; // 视图容器
    public static final String PHOTO_PATH = "PATH";
    /**
     * Request code for the camera intent; the host activity's onActivityResult matches on it.
     */
    public static final int TAKE_PICTURE = 1;
    /**
     * Output file of the latest camera launch; static so it outlives this adapter and can be saved
     * and restored with the activity's instance state.
     */
    public static String path="";

    /**
     * Built once at class load from the external storage root; CACHEPATH nests below it and holds
     * captured photos.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory()+ "/jmk/";
    public static String CACHEPATH = SDPATH + "cache/";
    final String TAG = getClass().getSimpleName();
    /**
     * Index into lists of the bucket being shown; 0 is the bucket that gets the camera tile.
     */
    int selection = 0;
    List<ImageBucket> lists;
    CopyOfBitmapCache cache;

    public Avatar_Pic_GridAdapter(Context context, List<ImageBucket> lists, CopyOfBitmapCache cache) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lists = lists;
        this.cache = cache;
    }

    public int getCount() {
        List<ImageItem> list = lists.get(selection).imageList;
        // Bucket 0 gains one extra cell for the camera tile: with 5 images it reports 6 cells.
        return selection == 0 ? list.size() + 1 : list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the two child views on the row via setTag so getView skips findViewById when a row is
     * reused.
     */
    private class ViewHolder {
        ImageButton btn;
        ImageView iv;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.ssp_pic_grid_item, null);
            holder.iv = (ImageView) view.findViewById(R.id.img);
            holder.btn = (ImageButton) view.findViewById(R.id.ssp_pic_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        List<ImageItem> list = lists.get(selection).imageList;
        // Reset on every bind because a recycled view may carry state from an earlier position;
        // each branch below likewise replaces the click listener.
        holder.btn.setVisibility(View.GONE);
        if (selection == 0) {
            if (position == 0) {
                holder.iv.setImageResource(R.drawable.ssp_camera_bg);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        photo();
                    }
                });
            } else {
                // Positions shift by one past the camera tile: position 3 shows list index 2.
                final ImageItem item = list.get(position - 1);
                cache.DisplayImage(item.thumbnailPath, item.imagePath, holder.iv);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // When the image view carries a non-null tag the tap only shows a short
                        // toast; otherwise the picked file is returned to the caller.
                        if(holder.iv.getTag()!=null){
                            Toast.makeText(context,"\u8be5\u56fe\u7247\u5df2\u88ab\u5220\u9664", Toast.LENGTH_SHORT).show();
                        }else{
                            startPhotoZoom(Uri.fromFile(new File(item.imagePath)));
                        }
                    }
                });
            }
        } else {
            final ImageItem item = list.get(position);
            cache.DisplayImage(item.thumbnailPath, item.imagePath, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(holder.iv.getTag()!=null){
                        Toast.makeText(context,"\u8be5\u56fe\u7247\u5df2\u88ab\u5220\u9664", Toast.LENGTH_SHORT).show();
                    }else{
                        startPhotoZoom(Uri.fromFile(new File(item.imagePath)));
                    }
                }
            });
        }
        return view;
    }
    
    public void photo() { 
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // 这样就将文件的存储方式和uri指定到了Camera应用中  
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Returns without launching when no output file can be made, leaving path unchanged.
        if (file == null) {
            return;
        }
        // Stored before launching because the camera result carries no path; the activity reads it
        // back when TAKE_PICTURE returns.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
        ((Activity)context).startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }  
    
    public static final int MEDIA_TYPE_IMAGE = 1;  
    public static final int MEDIA_TYPE_VIDEO = 2;  
    
    //创建保存图片的文件  
    public static File getOutputMediaFile(int type) {  
        //待定的文件保存位置  
        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(CACHEPATH);
            Log.d("LOG_TAG", "Successfully created mediaStorageDir: " + mediaStorageDir);  
        } catch (Exception e) {  
            e.printStackTrace();
            Log.d("LOG_TAG", "Error in Creating mediaStorageDir: " + mediaStorageDir);  
        }  
        // The directory is made on first use, and a .nomedia file is added only then, so a folder
        // that already existed does not get one.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("LOG_TAG", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                // A null return makes photo() skip launching the camera.
                return null;
            }else{
               File noMedia = new File(mediaStorageDir, ".nomedia");
               if(!noMedia.exists()){
                   try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
               }
            }
        }

        // 保存图片的文件名  
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
        // Names have one-second resolution from the yyyyMMdd_HHmmss stamp, so two requests of the
        // same type in the same second get the same path; any type other than image or video
        // yields null.
        File mediaFile = null;  
        if (type == MEDIA_TYPE_IMAGE){  
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");  
        } else if(type == MEDIA_TYPE_VIDEO) {  
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");  
        } else{  
            return null;  
        }  
        return mediaFile;  
    } 
    
    /**
     * Does no cropping: it finishes the host activity with result type 2 and the picked uri as
     * intent data, while a camera capture is returned as type 1 with a url extra.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        intent.setData(uri);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    /**
     * Switching bucket also decides whether the camera tile appears, since getCount and getView
     * both branch on selection 0.
     */
    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }
}

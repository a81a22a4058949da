/*
 * Shows a form for composing and publishing an activity post: theme, contact phone, content, a
 * time picker, a visibility checkbox and a grid of pictures. The pictures live in the shared
 * static Bimp state. drr holds chosen paths, bmp holds decoded bitmaps and max counts how many
 * paths have been handled. GridAdapter.loading decodes the outstanding paths on a background
 * thread and posts grid refreshes. Publishing validates the form, then uploads each decoded bitmap
 * on worker threads and gathers the returned ids into medias. When the last upload succeeds,
 * send() posts everything through SQIpUtil.HDTJ, unless containue was cleared by a failure. The
 * Bimp state is cleared when a discard is confirmed and when the activity is destroyed.
 */
package cn.callatro.jmk.activity.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.ssp.PhotoActivity;
import cn.callatro.jmk.activity.ssp.SSPPicSelectActivity;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.services.LoginService;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.UploadUtilBitmap;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.DateTimeButton;
import cn.callatro.jmk.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityEditActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void init() {
        // columns may be null when the extra is absent. The title, the picker extras and send()
        // all check it, and send() treats null as a failed post.
        columns = getIntent().getParcelableExtra("UID");
        uploadUtil = UploadUtilBitmap.getInstance();
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_huodong_zuzhi);
        visi = (CheckBox) findViewById(R.id.visi);
        if (columns != null && !TextUtils.isEmpty(columns.ShowName)) {
            ((TextView) findViewById(R.id.title_name)).setText(columns.ShowName);
        } else {
            ((TextView) findViewById(R.id.title_name)).setText("组织活动");
        }
        ((TextView) findViewById(R.id.ssp_bottom)).setText("发起");

        pic = (MyGridView) findViewById(R.id.pic);

        // Full-screen focusable popup used as the "discard edits?" confirmation; its ok and cancel
        // buttons are handled in onClick.
        popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A colour of 0 gives the popup a fully transparent background.
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        ((TextView) popView.findViewById(R.id.text)).setText("确认要放弃编辑？");

        theme = (EditText) findViewById(R.id.theme);
        tel = (EditText) findViewById(R.id.tel);
        content = (EditText) findViewById(R.id.content);

        dtbutton = (DateTimeButton) findViewById(R.id.time);

        // The dialog cannot be cancelled by the user; only send() outcomes or upload failures
        // dismiss it, so the form stays blocked while worker threads run.
        progress = new ProgressDialog(this);
        progress.setMessage("信息发布中");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.ssp_bottom).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        popView.findViewById(R.id.ok).setOnClickListener(this);
        popView.findViewById(R.id.cancel).setOnClickListener(this);

        theme.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(
                    Editable s) {
                // 主题最多三行，超出时删掉刚输入的字符
                if (theme.getLineCount() > 3) {
                    String str = s.toString();
                    int cursorStart = theme.getSelectionStart();
                    int cursorEnd = theme.getSelectionEnd();
                    if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                        str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                    } else {
                        str = str.substring(0, s.length() - 1);
                    }
                    theme.setText(str);
                    theme.setSelection(theme.getText().length());
                }
            }
        });
        // Same trimming rule as the theme watcher, but the limit is ten lines of content.
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(
                    Editable s) {
                // 内容最多十行，超出时删掉刚输入的字符
                if (content.getLineCount() > 10) {
                    String str = s.toString();
                    int cursorStart = content.getSelectionStart();
                    int cursorEnd = content.getSelectionEnd();
                    if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                        str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                    } else {
                        str = str.substring(0, s.length() - 1);
                    }
                    content.setText(str);
                    content.setSelection(content.getText().length());
                }
            }
        });
    }

    /**
     * Picture count passed to the picker. It is refreshed from the intent and, in onResume, from
     * the size of Bimp.drr.
     */
    private int pic_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pic_num = getIntent().getIntExtra("pic_num", 0);

        // update() starts decoding any paths in Bimp.drr beyond index Bimp.max, so pictures
        // already picked show up in the grid.
        adapter = new GridAdapter(this);
        adapter.update();
        pic.setSelector(new ColorDrawable(0));
        pic.setAdapter(adapter);
        pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index bmp.size() is the trailing "add" tile and opens the picker.
                // Any other cell opens PhotoActivity with the picture's index.
                if (position == Bimp.bmp.size()) {
                    Intent i = new Intent(ActivityEditActivity.this, SSPPicSelectActivity.class);
                    i.putExtra("pic_num", pic_num);
                    if (columns != null) {
                        i.putExtra("UID", columns);
                    }
                    startActivity(i);
                } else {
                    Intent intent = new Intent(ActivityEditActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void setData() {
        super.setData();
        // Pre-fills the contact phone from the logged-in user; the user can still edit or clear
        // it.
        if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.phone)) {
            tel.setText(MyApplication.user.phone);
        }
    }

    private GridAdapter adapter;
    private MyGridView pic;
    private String contentString, phone, themeString;
    private int isShow;
    private EditText tel, content, theme;
    private DateTimeButton dtbutton;
    private CheckBox visi;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ssp_bottom:
                contentString = content.getText().toString();
                phone = tel.getText().toString();
                themeString = theme.getText().toString();

                // Checks run in this order: theme required; phone optional but must pass
                // isMobileNO if given; content required; network up; every picked path decoded
                // (max equals drr size); user yid and village loaded. Only the first failing check
                // shows a toast. If the user or village data is missing, LoginService is started
                // instead.
                if (TextUtils.isEmpty(themeString)) {
                    Toast.makeText(this, "请输入主题", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(phone) && !Utils.isMobileNO(phone)) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contentString)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isConnected()) {
                    Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
                } else if (Bimp.max != Bimp.drr.size()) {
                    Toast.makeText(this, "图片加载中，请稍候", Toast.LENGTH_SHORT).show();
                } else if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid) && MyApplication.villageColumns != null) {
                    if (visi.isChecked()) {
                        isShow = 1;
                    } else {
                        isShow = 0;
                    }
                    // Resets the abort flag so a retry after an earlier upload failure can reach
                    // send().
                    containue = true;
                    progress.show();
                    // upNum starts at the count of decoded pictures and drops once per successful upload.
                    // medias is reset so a retry never reuses ids from an earlier attempt.
                    final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                    // Null entries are paths that failed to decode and are skipped. For bmp [a,
                    // null, b], two uploads run and upNum starts at 2.
                    for (Bitmap b : Bimp.bmp) {
                        if (b != null) {
                            bitmaps.add(b);
                        }
                    }
                    upNum = bitmaps.size();
                    medias = "";
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // With no pictures the post goes out at once with an empty medias
                            // string.
                            if (bitmaps.isEmpty()) {
                                send();
                            } else {
                                // 先上传图片，全部上传完成后再发布
                                try {
                                    // Each call registers a listener and starts an upload. send()
                                    // is triggered from the listener of the upload that brings
                                    // upNum to zero, not from this loop.
                                    for (Bitmap i : bitmaps) {
                                        uploadBitmap(i);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    startService(new Intent(this, LoginService.class));
                    Toast.makeText(this, R.string.net_not_good, Toast.LENGTH_SHORT).show();
                }
                break;
            // Confirming the discard wipes the shared picture state, so the next editor starts
            // with an empty grid and max back at 0.
            case R.id.ok:
                popupWindow.dismiss();
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                finish();
                break;
            case R.id.back:
                enable(false);
                break;
            case R.id.cancel:
                enable(true);
                break;
        }

    }

    private String medias;
    private final Object uploadLock = new Object();
    private SSPTypeColumns columns;
    private long timestamp;

    /**
     * Runs off the UI thread. An empty phone falls back to the user's phone. medias carries the
     * uploaded ids, and an HDTJ result of 0 or more counts as success. On success the toast
     * depends on whether the type needs review (IsReview == 1), then the screen closes. Any other
     * result, including a null columns, clears containue and keeps the form open.
     */
    private void send() {
        timestamp = dtbutton.getTimestamp();
        if (TextUtils.isEmpty(phone)) {
            phone = MyApplication.user.phone;
        }
        Utils.logger("market medias", medias);
        if (columns != null && SQIpUtil.HDTJ(YID, columns.Id, MyApplication.villageColumns.Id, isShow, phone, themeString,
                contentString, timestamp, medias) >= 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (columns.IsReview == 1) {
                        Toast.makeText(ActivityEditActivity.this, R.string.ssp_send_review, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityEditActivity.this, R.string.ssp_send_success, Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                    finish();
                }
            });
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    containue = false;
                    Toast.makeText(ActivityEditActivity.this, R.string.ssp_send_fail, Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Grid of decoded pictures plus one trailing add tile, so the count is bmp.size() + 1. It
     * reads Bimp.bmp directly rather than holding its own list.
     */
    public class GridAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses cell views through the ViewHolder tag. Picture cells show bmp[position]; the last
         * cell shows the add image.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.ssp_pic_edit_griditem,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == Bimp.bmp.size()) {
                holder.image.setImageResource(R.drawable.ssp_add_bg);
                // With six pictures already present, the add tile is hidden, which caps the
                // visible selection at six.
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
                holder.image.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created with the no-argument Handler constructor on the thread that builds the adapter,
         * so refreshes posted by the loading thread run there.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        private LayoutInflater inflater;

        /**
         * Decodes drr from index max onward. Each success appends the bitmap, advances max and
         * posts a refresh. A failure appends null and still advances max, which keeps bmp aligned
         * with drr and stops one bad path from looping forever. A final refresh is posted even
         * when nothing needed decoding.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (Bimp.max != Bimp.drr.size()) {
                        try {
                            String path = Bimp.drr.get(Bimp.max);
                            System.err.println(path);
                            Bitmap bm = Bimp.revitionImageSize(path);
                            Bimp.bmp.add(bm);
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bimp.bmp.add(null);
                            Bimp.max += 1;
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    private PopupWindow popupWindow;
    private View popView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the discard popup instead of leaving. When the popup is already showing, the
        // key gets default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !popupWindow.isShowing()) {
            enable(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        // Returning from the picker or the photo view decodes any paths added meanwhile.
        adapter.update();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared picture state, since other screens read the same static lists.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
    }

    @Override
    protected void onResume() {
        // Keeps the count sent to the picker equal to the number of paths currently chosen.
        pic_num = Bimp.drr.size();
        super.onResume();
    }

    /**
     * true dismisses the discard popup; false shows it centred over the layout's parent view.
     */
    private void enable(boolean flag) {
        if (flag) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pic_num = intent.getIntExtra("pic_num", 0);
    }

    /**
     * Uploads still outstanding. It is read and decremented only under uploadLock, because
     * listener callbacks may arrive from several threads.
     */
    private int upNum;

    UploadUtilBitmap uploadUtil;
    private ProgressDialog progress;
    private boolean containue = true;

    /**
     * Null bitmaps are ignored. A new listener is set on the shared upload utility before each
     * upload, then the bitmap is sent under a fixed file name with the user's yid and upload type
     * 2.
     */
    private void uploadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("useryid", YID);
            params.put("uploadtype", "2");

            uploadUtil.setOnUploadProcessListener(new UploadUtilBitmap.OnUploadProcessListener() {
                @Override
                public void onUploadProcess(int uploadSize) {

                }

                @Override
                public void initUpload(int fileSize) {

                }

                @Override
                public void onUploadDone(int responseCode, String message) {
                    switch (responseCode) {
                        case 1:// 成功
                            // The server message is parsed as the new media id. Only a value of 0
                            // or more counts as success.
                            int id = Integer.parseInt(message);
                            if (id >= 0) {
                                boolean last;
                                synchronized (uploadLock) {
                                    // Ids are wrapped in pipes and concatenated: ids 12 and 15
                                    // give "|12||15|". The append and the decrement share one
                                    // lock, so exactly one callback sees upNum reach 0.
                                    medias += ("|" + id + "|");
                                    last = --upNum == 0;
                                }
                                Utils.logger("上传", upNum + "   " + medias);
                                // 所有图片上传完成后发布
                                if (last) {
                                    // send() does network work, so it runs on a new thread. It is
                                    // skipped if any other upload has already failed and cleared
                                    // containue.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (containue) {
                                                send();
                                            }
                                        }
                                    }).start();

                                }
                            } else {
                                // A negative id counts as a failure: it aborts the post, closes
                                // the progress dialog and shows the fail toast.
                                Utils.logger("图片上传失败", "" + medias);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        containue = false;
                                        progress.dismiss();
                                        Toast.makeText(ActivityEditActivity.this, R.string.ssp_send_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                            break;
                        // Any response code other than 1 is handled like a negative id.
                        default:
                            Utils.logger("图片上传失败", "" + medias);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    containue = false;
                                    progress.dismiss();
                                    Toast.makeText(ActivityEditActivity.this, R.string.ssp_send_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }
            });
            uploadUtil.uploadFile(bitmap, "123.jpg", IpUtil.SQ_API + "/Common/SaveImageFile.ashx", params);
        }
    }

}

/*
 * onCreate fills YID from the logged-in user or the stored preference, then calls init,
 * initWeight, setListener and setData in that order; the toast and loading helpers match those in
 * cn.callatro.jmk.BaseActivity. Unlike that class it keeps no page counter.
 */
package cn.callatro.jmk;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

/**
 * Same lifecycle as cn.callatro.jmk.BaseActivity, for screens that extend the chat library's
 * BaseActivity instead.
 */
public abstract class BaseFragmentActivity extends com.easemob.chatuidemo.activity.BaseActivity {

    protected abstract void init();


    protected abstract void initWeight();


    protected abstract void setListener();


    /**
     * A separate static from BaseActivity.YID, set only by this class's onCreate, so the two can
     * differ until an activity of each kind has been created.
     */
    public static String YID = "";


    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    //-----------------------ProgressBar动画开始-----------------------------
    private TextView loading;
    private AnimationDrawable animationDrawable;

    //进度条开始
    public void loadingStart() {
        // Found on every call; if the current layout lacks R.id.loading, both loading methods do
        // nothing.
        loading = (TextView) findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            animationDrawable = (AnimationDrawable) loading.getCompoundDrawables()[1];
            if (animationDrawable != null) {
                loading.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        }
    }

    //进度条结束
    public void loadingStop() {
        loading = (TextView) findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
            animationDrawable = (AnimationDrawable) loading.getCompoundDrawables()[1];
            if (animationDrawable != null) {
                loading.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same order as BaseActivity: the in-memory user id, else the "YId" preference, else an
        // empty string.
        if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid)) {
            YID = MyApplication.user.yid;
        } else {
            YID = SharedPreferencesUtils.getSharedPreferences(this).getString("YId", "");

        }
        // The hooks run only after YID is set.
        init();
        initWeight();
        setListener();
        setData();
    }

    /**
     * Last hook of onCreate; empty unless overridden.
     */
    public void setData(){
    }
}

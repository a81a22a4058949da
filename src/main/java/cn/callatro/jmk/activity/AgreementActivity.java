/*
 * Shows the usage agreement in a WebView. setData, run by onCreate after init has opened the
 * preferences, fetches the text on a worker thread when online, caches it under the AGREEMENT key
 * and shows it, or shows the cached copy when offline. A progress dialog covers the screen while
 * the fetch runs.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    SharedPreferences shared;
    SharedPreferences.Editor editor;

    @Override
    protected void init() {
        // Must run before setData, which reads shared and writes through editor.
        editor = SharedPreferencesUtils.getEditor(this);
        shared = SharedPreferencesUtils.getSharedPreferences(this);

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_agreement);
        ((TextView)findViewById(R.id.title_name)).setText("使用协议");
        webView = (WebView) findViewById(R.id.web);
        setWebView(webView);
    }

    @Override
    protected void setListener() {

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void setData() {
        super.setData();

        if (Utils.isConnected()){
            // The dialog is made once and reused on later calls; it can't be dismissed by back or
            // an outside touch, so it stays until the fetch result arrives.
            if (update_pd == null) {
                update_pd = new ProgressDialog(this);
                update_pd.setCancelable(false);
                update_pd.setMessage("协议获取中");
                update_pd.setCanceledOnTouchOutside(false);
            }
            update_pd.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network call made off the UI thread; a null result counts as failure.
                    final String agreement = SQIpUtil.getAgreement();
                    if (agreement != null){
                        editor.putString("AGREEMENT", agreement);
                        // commit writes synchronously, here on the worker thread rather than the
                        // UI thread.
                        editor.commit();
                        // The dialog and WebView are touched only on the UI thread, hence
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update_pd.dismiss();
                                loadData(webView, agreement);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update_pd.dismiss();
                                Toast.makeText(AgreementActivity.this, "使用协议获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Offline: fall back to the cached agreement text
            String agree = shared.getString("AGREEMENT","");
            // No network and no cached text: warn and show only the empty page shell.
            if (TextUtils.isEmpty(agree)){
                Toast.makeText(AgreementActivity.this, R.string.net_not_connect, Toast.LENGTH_SHORT).show();
                loadData(webView, "");
            } else {
                loadData(webView, agree);
            }
        }
    }

    /**
     * Created lazily by setData.
     */
    private ProgressDialog update_pd;
}

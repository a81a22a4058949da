/*
 * Base for plain activities: onCreate resolves the shared user id, then calls the subclass hooks
 * init, initWeight, setListener and setData in that order, so fields made in init are ready when
 * views and data are set up. Subclasses also get toast helpers, a loading indicator driven by the
 * layout's R.id.loading view, and static helpers that configure a WebView and show an HTML
 * fragment inside a fixed page shell.
 */
package cn.callatro.jmk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;

public abstract class BaseActivity extends Activity {

    protected abstract void init();

    protected abstract void initWeight();

    protected abstract void setListener();

    /**
     * Page number for paged loading; starts at 1 and is changed by subclasses, such as the
     * pull-to-refresh list, before they call setData.
     */
    public int page = 1;
    /**
     * Static, so one value is shared by every BaseActivity subclass and rewritten on each
     * onCreate; empty when no id is known.
     */
    public static String YID = "";


    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The in-memory user id wins; otherwise the id stored under the "YId" preference key is
        // used, or an empty string if that key is absent.
        if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.yid)) {
            YID = MyApplication.user.yid;
        } else {
            YID = SharedPreferencesUtils.getSharedPreferences(this).getString("YId", "");

        }
        // Runs after super.onCreate and after YID is set, so each hook can read YID.
        init();
        initWeight();
        setListener();
        setData();
    }

    //-----------------------ProgressBar动画开始-----------------------------
    private TextView loading;
    private AnimationDrawable animationDrawable;

    //进度条开始
    public void loadingStart() {
        // The view is looked up on each call, so both loading methods work only after a layout
        // holding R.id.loading is set, and do nothing if that layout has none.
        loading = (TextView) findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            // Index 1 of getCompoundDrawables is the top drawable; it must be an AnimationDrawable
            // or null, else the cast throws.
            animationDrawable = (AnimationDrawable) loading.getCompoundDrawables()[1];
            if (animationDrawable != null) {
                // Starting is posted to the view's queue instead of run here, so it runs on the UI
                // thread after the code now running has returned.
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

    /**
     * Hook called last by onCreate; empty here, and overridden by subclasses that load content,
     * which may call it again later, e.g. on refresh.
     */
    public void setData() {
    }


    //----------------------显示网页开始----------------

    public final static String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\">"
            + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
            + "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">"
            + "<meta name=\"format-detection\" content=\"telephone=no\">"
            + "<style type=\"text/css\">"
            + ".cen{width:90%;margin:0 auto;}"
            + ".content{width:90%;margin:0 auto;}"
            + ".articleImg{width:100%;}"
            + ".articleImg img{"
            + "display:block;max-width:100%;max-height:100%;}.articleTitle{width:100%;text-align:center;margin-top:1em;}"
            + ".articleTitle h2{"
            + "font-size:16px;color:#333;text-align:center;}"
            + ".article {"
            + "color:#333333;"
            + "text-align:center;"
            + "margin-top:1.5em;"
            + "}"
            + ".article p{"
            + "/*text-indent:2em;*/"
            + "font-size:14px;"
            + "color:#333333;"
            + "text-align:left;"
            + "}"
            + ".article h1{font-size:18px;color:#333;margin:0.3em auto;}"
            + ".article h2{font-size:16px;color:#333;margin:0.3em auto;}"
            + ".article h3{font-size:14px;color:#333;margin:0.3em auto;}"
            + ".article h4{font-size:13px;color:#333;margin:0.3em auto;}"
            + ".article h5{font-size:12px;color:#333;margin:0.3em auto;}"
            + ".article h6{font-size:10px;color:#333;margin:0.3em auto;}"
            + ".article img{"
            + "max-width:100%;margin:0.1em 0;"
            + "}"
            + "</style></head><body><article class=\"article\">";
    public final static String foot = "</article></body></html>";

    public static void setWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        // Clears the cache, including files on disk, each time a WebView is set up here.
        webView.clearCache(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked link in this same WebView and returns true, so navigation
                // stays in the view instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Swallow long clicks so no context menu appears
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    public static void loadData(WebView webView, final String content) {
        // E.g. content "<p>Hi</p>" becomes head + "<p>Hi</p>" + foot, so it takes the .article
        // styles; a null content is joined in as the text "null".
        final String html = head + content + foot;
        try {
            // Null base URL and history URL; any exception here is only printed.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

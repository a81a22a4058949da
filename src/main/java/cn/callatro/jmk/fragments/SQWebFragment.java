/*
 * Shows a store page in an embedded WebView, built from the user's YID and a code taken from the
 * selected village, and reloads it when MainActivity reports a village change. The start page
 * loads in place and clears earlier history once it finishes, while any other link is handed to a
 * new WebActivity; goback lets the host step back inside the WebView and reports whether it did.
 */
package cn.callatro.jmk.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.callatro.jmk.BaseFragment;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.MainActivity;
import cn.callatro.jmk.activity.MainActivity.VillageChange;
import cn.callatro.jmk.activity.WebActivity;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.MyApplication;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

public class SQWebFragment extends BaseFragment implements VillageChange {
	/**
	 * Two %s slots, which setData fills in order with YID and the village code.
	 */
	private static final String url = IpUtil.SHANGQUAN_URL+"/Template/teml/classifyIndex5.html?storeId=1&hxId=%s&code=%s&smId=0";

	private WebView webView;
	/**
	 * Address of the current start page, compared with every navigation to decide whether the link
	 * stays in this view.
	 */
	private String starturl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setOnvillageChange2(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sqweb, container,
				false);
	}

	private String YID = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (MyApplication.user != null && MyApplication.user.yid != null) {
			YID = MyApplication.user.yid;
		} else {
			YID = SharedPreferencesUtils.getSharedPreferences(getActivity()).getString("YId", "");
		}
		Utils.logger("getview", (getView()==null)+"");
		webView = (WebView) getView()
				.findViewById(R.id.webview);
		if (MyApplication.villageColumns != null) {
			setData();
		}
		setWebView(webView);
		webView.setWebViewClient(new WebViewClient() {
			// 起始页在当前webview中加载，其他链接在新的WebActivity中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in both branches stops the WebView from loading links on its own;
				// links other than the start page open in WebActivity with isroot=true appended, a
				// title and no loading indicator.
				if (!starturl.equals(url)) {
					startActivity(new Intent(getActivity(), WebActivity.class).putExtra("Url", url+"&isroot=true").putExtra("TITLE", true).putExtra("LOADING", false));
				}else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// 页面加载完成时回调
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingStop();
				// Clearing history at the start page makes goback return false there, even when
				// pages for an earlier village were visited before.
				if (starturl.equals(url)) {
					view.clearHistory();
				}
			}
		});
	}

	/**
	 * Picks the code: a village whose name contains the text checked below uses its SQId as is,
	 * even when empty; any other village uses SQId unless it is empty or the text null, and
	 * otherwise 1. For example, an SQId of null text on such a village gives code 1. The page is
	 * only loaded when connected, though starturl is updated either way.
	 */
	private void setData() {
		if (MyApplication.villageColumns!=null) {
			if (MyApplication.villageColumns.VName.contains("中正")) {
				starturl=String.format(url,YID, MyApplication.villageColumns.SQId);
			}else if (!TextUtils.isEmpty(MyApplication.villageColumns.SQId)&&!"null".equals(MyApplication.villageColumns.SQId)) {
				starturl=String.format(url,YID, MyApplication.villageColumns.SQId);
			}else {
				starturl=String.format(url,YID,"1");
			}
		}else {
			starturl=String.format(url,YID,"1");
		}
		if (Utils.isConnected()) {
			Utils.logger("sqweb", starturl);
			webView.loadUrl(starturl);
		}
	}

	@Override
	public void onVillageChange(VillageColumns villageColumns) {
		setData();
	}
	
	/**
     * 网页可以后退时后退一页并返回 true，否则返回 false
     */
    public boolean goback() {
        if (webView != null && webView.canGoBack()) {
        	webView.goBack();
        	return true;
        }
        return false;
    }
}

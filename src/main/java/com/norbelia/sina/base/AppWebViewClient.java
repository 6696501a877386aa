/*
 * Keeps navigation to the app's own two hosts inside the WebView and hands every other URL to
 * whatever activity handles ACTION_VIEW, returning true so the WebView does not load it itself.
 */
package com.norbelia.sina.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbelia.sina.util.AppState;

/**
 * 带 mychange 接口的网页用的 WebViewClient: 只有应用自己的页面在其中打开, 别的网站交给浏览器, 拿不到接口
 */
public class AppWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // Hosts are compared exactly, so a subdomain goes outside, and a URL with no host matches
        // neither name; returning false lets the WebView load the page.
        if (Uri.parse(AppState.BASE_URL).getHost().equals(host) || "app.articles.example".equals(host)) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}

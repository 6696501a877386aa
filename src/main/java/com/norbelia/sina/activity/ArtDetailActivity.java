/*
 * Shows an article in a WebView, using the "id" extra from the launching intent and the stored
 * "uid" preference to build the page address. The page title is copied into the header text view
 * as it arrives. Page script can reach the activity through a bridge object named "mychange":
 * toBack closes the screen and share hands six strings to storeShareInfo. onCreate must run
 * findViews before initWebView, because initWebView dereferences webView and titleView.
 */
package com.norbelia.sina.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.base.AppWebViewClient;
import com.norbelia.sina.base.BaseActivity;

public class ArtDetailActivity extends BaseActivity {

    private WebView webView;
    private String articleId = "";
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_detail);
        // Requires the launching intent to carry extras; getExtras() returns null when there are
        // none, and this call would then throw.
        articleId = getIntent().getExtras().getString("id");

        // Must come first: initWebView and the chrome client use the fields set here.
        findViews();
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                // Confirming the result closes the page's alert without showing a dialog;
                // returning true tells the WebView the alert was handled here.
                result.confirm();
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new AppWebViewClient() {

        });

        // 调用js
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void toBack() {
                finish();
            }

            @JavascriptInterface
            public void share(String artId, String title, String desc, String toFriend, String sharePath, String imgUrl) {
                // Passes all six page-supplied strings, unchanged and in the same order, to
                // storeShareInfo.
                storeShareInfo(artId, title, desc, toFriend, sharePath, imgUrl);
            }

        }, "mychange");

        // 加载URl
        webView.loadUrl("https://app.articles.example/index.php/Article/read/id/"+articleId+"/uid/"+ PrefHelper.getString(this, "uid"));
    }


    /**
     * Sends the article link to whatever activity answers the custom action, with request code
     * 1001; the link is built with http here, while the page itself is loaded over https.
     */
    public void toShare(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("com.sharehelp.action");
        shareIntent.putExtra("data", "http://app.articles.example/index.php/Article/read/id/"+articleId+"/uid/"+ PrefHelper.getString(this, "uid"));
        startActivityForResult(shareIntent, 1001);
    }


    private void findViews() {
        webView = (WebView) findViewById(R.id.wv_artdetail);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_detail);

        // The back icon only closes this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

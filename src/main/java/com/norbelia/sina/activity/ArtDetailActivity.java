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
    private String articleId2 = "";
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_detail);
        articleId2 = getIntent().getExtras().getString("id");

        postEventOne();
        shareToWeChat();
    }

    @SuppressLint("JavascriptInterface")
    private void shareToWeChat() {
        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);

        webView.setWebViewClient(new AppWebViewClient() {

        });

        // 调用js
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void toBack() {
                finish();
            }

            @JavascriptInterface
            public void share(String name, String pic, String userId, String code, String articleId, String content) {
                storeShareInfo(name, pic, userId, code, articleId, content);
            }

        }, "mychange");

        // 加载URl
        webView.loadUrl("https://app.articles.example/index.php/Article/read/id/"+articleId2+"/uid/"+ PrefHelper.getString(this, "uid"));
    }


    public void toShare(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("com.sharehelp.action");
        shareIntent.putExtra("data", "http://app.articles.example/index.php/Article/read/id/"+articleId2+"/uid/"+ PrefHelper.getString(this, "uid"));
        startActivityForResult(shareIntent, 1001);
    }


    private void postEventOne() {
        webView = (WebView) findViewById(R.id.wv_artdetail);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_detail);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

/*
 * Shows a web page with JavaScript enabled, loaded from AppState.encashUrl with the stored uid as
 * a path segment, and links it to the app. onCreateView inflates and caches the layout once.
 * onActivityCreated registers for ShareEventTwo and BackEvent, binds clicks and builds the
 * WebView, and onDestroy unregisters both. The page calls back through the "mychange" object to
 * switch tabs by broadcast, share or open a detail browser. A ShareEventTwo with position 3
 * reloads the page, and a BackEvent steps back in the WebView history.
 */
package com.norbelia.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.base.AppWebViewClient;
import com.norbelia.sina.base.BaseFragment;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.umeng.analytics.MobclickAgent;

public class MoneyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MoneyFragment";
    /**
     * Kept between onCreateView calls so the same layout and WebView are returned each time the
     * view is recreated.
     */
    private View rootView = null;

    private WebView webView;

    private ImageView qqGroupView;
    private ImageView backView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unregistered for the same two classes in onDestroy.
        EventBus.getDefault().register(this, Events.ShareEventTwo.class);
        EventBus.getDefault().register(this, Events.BackEvent.class);
        // Depends on onCreateView having run initViews first, otherwise the image and WebView
        // fields are still null.
        bindClickListeners();
        initWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_money, null);
            initViews(rootView);
        }
        // Detaches a reused view from its previous parent, since Android will not add a view that
        // already has one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // initWebView runs again on each matching ShareEventTwo, so this setup and the final
        // loadUrl repeat on every refresh.
        webView.getSettings().setJavaScriptEnabled(true);
        //js的alert用本地对话框显示
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("警告");
                b.setMessage(message);
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });
        webView.setWebViewClient(new AppWebViewClient());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                // Only "1" and "2" get an analytics event; other positions, null included, are
                // broadcast without one.
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "012");
                } else if ("2".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "013");
                }
                // The tab switch is broadcast with position and url as string extras to whatever
                // listens for this action.
                Intent intent = new Intent("com.norbelia.mychangetab");
                intent.putExtra("position", position);
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);
            }

            @JavascriptInterface
            public void share(String shareTitle, String shareDesc, String shareImgUrl, String shareToWxUrl, String shareToMomentsUrl, String shareToWbUrl) {
                // Unlike the other sharing methods, this one neither logs analytics nor sets
                // AppState.shareKind, so shareKind keeps its last value.
                MoneyFragment.this.setShareData(shareTitle, shareDesc, shareImgUrl, shareToWxUrl, shareToMomentsUrl, shareToWbUrl);
            }

            //webView的详情页面的接口
            @JavascriptInterface
            public void openWebH5(String url, String title) {

                MobclickAgent.onEvent(getActivity(), "141");
                // Same detail launch as the other fragment but logged as "141": the page's path
                // goes after a fixed host prefix, tab_index is "1" and the other extras are empty.
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                Log.e("mytest", "detail url:" + url);

                intent.putExtra("url", "http://app.example/" + url);
                intent.putExtra("title", title);
                intent.putExtra("cid", "");
                intent.putExtra("tab_index", "1");
                intent.putExtra("id", "");
                intent.putExtra("desc", "");
                intent.putExtra("imgurl", "");
                intent.putExtra("shareurl", "");
                intent.putExtra("url1", "");
                startActivity(intent);
            }

            @JavascriptInterface
            public void shareTask(String title, String url) {
                // Marks shareKind 2; title fills setShareData's second slot and url its fourth,
                // and the rest are empty.
                MobclickAgent.onEvent(getActivity(), "145");
                AppState.shareKind = 2;
                MoneyFragment.this.setShareData("", title, "", url, "", "");
            }

            @JavascriptInterface
            public void shareMoney(String title, String url) {
                // Same layout as shareTask, but shareKind 3 and analytics id "146".
                MobclickAgent.onEvent(getActivity(), "146");
                AppState.shareKind = 3;
                MoneyFragment.this.setShareData("", title, "", url, "", "");
            }
        }, "mychange");

        // Here the uid is added as a path segment, "/uid/" followed by the value, not as a query
        // parameter; resetUrls runs after encashUrl has been read.
        webView.loadUrl(AppState.encashUrl + "/uid/" + PrefHelper.getString(getActivity(), "uid"));
        AppState.resetUrls();
    }

    private void initViews(View rootView) {
        // These lookups fill the fields used by bindClickListeners, initWebView and the BackEvent
        // handler.
        webView = (WebView) rootView.findViewById(R.id.wv_money);
        qqGroupView = (ImageView) rootView.findViewById(R.id.qq_group);
        backView = (ImageView) rootView.findViewById(R.id.back_iv);
    }

    private void bindClickListeners() {
        qqGroupView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this, Events.ShareEventTwo.class);
        EventBus.getDefault().unregister(this, Events.BackEvent.class);
    }

    public void onEvent(Events.ShareEventTwo event) {
        // This fragment reloads only for position 3.
        if (event.getPosition() == 3) {
            initWebView();
            Log.e(TAG, "刷新数据");
        }
    }

    //set回退事件
    public void onEvent(Events.BackEvent event) {
        // Goes back one page only when the WebView has history; otherwise nothing but the log
        // happens.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        Log.e(TAG, "返回");
    }
}

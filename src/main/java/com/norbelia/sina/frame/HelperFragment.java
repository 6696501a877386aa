/*
 * Shows a web page with JavaScript enabled, loaded from AppState.lotteryUrl with the stored uid,
 * and links it to the app. onCreateView inflates and caches the layout once. onActivityCreated
 * then registers for ShareEventTwo and BackEvent, binds clicks and builds the WebView, and
 * onDestroy unregisters both. The page calls back through the "mychange" object to share, switch
 * tabs by broadcast or open a detail browser. A ShareEventTwo with position 4 reloads the page,
 * and a BackEvent steps back in the WebView history.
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

public class HelperFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HelperFragment";
    /**
     * Cached across onCreateView calls, so the inflated layout and its WebView are reused when the
     * fragment's view is recreated.
     */
    private View rootView = null;

    private WebView webView;

    private ImageView qqGroupView;
    private ImageView backView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //注册到事件中心
        EventBus.getDefault().register(this, Events.ShareEventTwo.class);
        EventBus.getDefault().register(this, Events.BackEvent.class);
        // Must run after onCreateView, because initViews is what assigns qqGroupView, backView and
        // webView; before that they are null.
        bindClickListeners();
        initWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_helper, null);
            initViews(rootView);
        }
        // A reused view may still be attached to its old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindClickListeners() {
        // The fragment itself is registered as the click listener for both images.
        qqGroupView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Also called from onEvent(ShareEventTwo), so each call installs the clients again, adds the
     * "mychange" object again and reloads the page.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        //设置WebView支持js运行如果页面上有js的话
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
        //加入接口，h5做页面跳转
        webView.addJavascriptInterface(new Object() {

            //点击分享触发的接口
            @JavascriptInterface
            public void share(String shareTitle, String shareDesc, String shareImgUrl, String shareToWxUrl, String shareToMomentsUrl, String shareToWbUrl) {

                // Logs the analytics event, stores shareKind 1 in the shared AppState, then passes
                // all six page strings to setShareData unchanged.
                MobclickAgent.onEvent(getActivity(), "011");
                AppState.shareKind = 1;
                HelperFragment.this.setShareData(shareTitle, shareDesc, shareImgUrl, shareToWxUrl, shareToMomentsUrl, shareToWbUrl);
            }

            //h5做页面跳转的接口
            @JavascriptInterface
            public void changeTab(String position, String url) {

                // Only positions "1" and "2" are logged; any other value, null included, is still
                // broadcast.
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "012");
                } else if ("2".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "013");
                }
                //发送切换tab的广播
                Intent intent = new Intent("com.norbelia.mychangetab");
                // Receivers of the "com.norbelia.mychangetab" action get position and url as
                // string extras.
                intent.putExtra("position", position);
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);
            }

            //webView的详情页面的接口
            @JavascriptInterface
            public void openWebH5(String url, String title) {

                MobclickAgent.onEvent(getActivity(), "142");
                // The page supplies only a path, which is appended to a fixed host prefix; title
                // comes from the page, tab_index is "1" and the other extras are sent empty.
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
            public void shareTask(String title, String desc) {
                // shareTask and shareMoney differ only in analytics id and shareKind (2 here, 3
                // below); title goes in setShareData's second slot, desc in its fourth, and the
                // rest are empty.
                MobclickAgent.onEvent(getActivity(), "145");
                AppState.shareKind = 2;
                HelperFragment.this.setShareData("", title, "", desc, "", "");
            }

            @JavascriptInterface
            public void shareMoney(String title, String desc) {
                MobclickAgent.onEvent(getActivity(), "146");
                AppState.shareKind = 3;
                HelperFragment.this.setShareData("", title, "", desc, "", "");
            }
        }, "mychange");

        // The uid from preferences becomes the id query parameter; resetUrls runs only after
        // lotteryUrl has been read into this request.
        webView.loadUrl(AppState.lotteryUrl + "?id=" + PrefHelper.getString(getActivity(), "uid"));
        AppState.resetUrls();
    }

    private void initViews(View rootView) {
        // Assigns the fields that bindClickListeners and initWebView dereference.
        webView = (WebView) rootView.findViewById(R.id.wv_helper);
        qqGroupView = (ImageView) rootView.findViewById(R.id.qq_group);
        backView = (ImageView) rootView.findViewById(R.id.back_iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑事件
        EventBus.getDefault().unregister(this, Events.ShareEventTwo.class);
        EventBus.getDefault().unregister(this, Events.BackEvent.class);
    }

    public void onEvent(Events.ShareEventTwo event) {
        // Position 4 is the only one this fragment answers; it rebuilds and reloads the WebView.
        if (event.getPosition() == 4) {
            initWebView();
            Log.e(TAG, "刷新数据");
        }
    }

    //set回退事件
    public void onEvent(Events.BackEvent event) {
        // Steps back only when history exists; otherwise the event just logs.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        Log.e(TAG, "返回");
    }
}

/*
 * Shows the task page in a JavaScript-enabled WebView whose script calls native code through the
 * same "mychange" bridge name as MyFragment. This bridge adds artDetail and keeps the latest share
 * values in fields. onCreateView inflates and binds the layout once and reuses it.
 * onActivityCreated then registers three event types, wires the click listeners and loads the
 * page. ShareEventTwo with position 1 reloads the page, BackEvent steps the WebView back, and
 * onDestroy undoes the registrations.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.ArtDetailActivity;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.base.AppWebViewClient;
import com.norbelia.sina.base.BaseFragment;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events.BackEvent;
import com.norbelia.sina.event.Events.ShareEventOne;
import com.norbelia.sina.event.Events.ShareEventTwo;
import com.umeng.analytics.MobclickAgent;

public class TaskFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TaskFragment";
    private View rootView = null;
    private WebView webView;
    private ImageView qqGroupIcon;
    private ImageView backIcon;
    /**
     * Hold the values from the latest share bridge call. shareTask and shareMoney overwrite only
     * text and link, so icon, title, image and extra keep whatever share() last stored.
     */
    private String shareIcon, shareTitle, shareText, shareLink, shareImageUrl, shareExtra;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().register(this, ShareEventTwo.class);
        EventBus.getDefault().register(this, ShareEventOne.class);
        EventBus.getDefault().register(this, BackEvent.class);
        // These calls rely on onCreateView having bound the views before this callback.
        setClickListeners();
        initWebView();
    }

    private void setClickListeners() {
        qqGroupIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused across view recreation, so inflation and binding run once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task,null);
            bindViews(rootView);
        }

        // A reused view may still be attached to its old container, and it must be detached before
        // being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Also called again from onEvent(ShareEventTwo) with position 1, which re-installs the clients
     * and bridge and reloads the page.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            // Returning true marks the alert as handled. The JsResult is confirmed by the button
            // or cancelled on dismiss, so page script can continue.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("警告");
                b.setMessage(message);
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                AlertDialog alertDialog = b.create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                alertDialog.show();
                return true;
            }
        });
        webView.setWebViewClient(new AppWebViewClient());

        // Bridge methods run on a WebView background thread and write the share fields directly.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                Log.e("task frag call back:", position +"---------------------");
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(),"012");
                }else if("2".equals(position)){
                    MobclickAgent.onEvent(getActivity(),"013");
                }
                Intent intent = new Intent("com.norbelia.mychangetab");
                intent.putExtra("position", position);
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);
            }

            @JavascriptInterface
            public void artDetail(String id) {
                Intent intent = new Intent(getActivity(), ArtDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }

            @JavascriptInterface
            public void share(String icon, String title, String text, String link, String imageUrl, String extra) {
                MobclickAgent.onEvent(getActivity(), "011");
                // Sets shareKind to 1, while shareTask and shareMoney set 2 and 3, before handing
                // the stored values to setShareData.
                AppState.shareKind = 1;
                shareIcon = icon;
                shareTitle = title;
                shareText = text;
                shareLink = link;
                shareImageUrl = imageUrl;
                shareExtra = extra;
                setShareData(shareIcon, shareTitle, shareText, shareLink, shareImageUrl, shareExtra);
            }

            @JavascriptInterface
            public void shareTask(String share_text,String share_url){
                MobclickAgent.onEvent(getActivity(),"145");
                AppState.shareKind = 2;
                shareText = share_text;
                shareLink = share_url;
                // Passes blanks for icon, title, image and extra rather than the older values
                // still held in the fields.
                setShareData("", shareText, "", shareLink, "", "");
            }

            @JavascriptInterface
            public void shareMoney(String share_text, String share_url) {
                MobclickAgent.onEvent(getActivity(), "146");
                AppState.shareKind = 3;
                shareText = share_text;
                shareLink = share_url;
                setShareData("", shareText, "", shareLink, "", "");
            }

            @JavascriptInterface
            public void openWebH5(String url,String title){
                // Same navigation as MyFragment's openWebH5, but logs event 144 instead of 140.
                MobclickAgent.onEvent(getActivity(),"144");
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                Log.e("mytest","detail url:" + url);
                intent.putExtra("url", "http://app.example/" + url);
                intent.putExtra("title", title);
                intent.putExtra("cid", "");
                intent.putExtra("tab_index","1");
                intent.putExtra("id", "");
                intent.putExtra("desc", "");
                intent.putExtra("imgurl", "");
                intent.putExtra("shareurl", "");
                intent.putExtra("url1", "");
                startActivity(intent);
            }

        }, "mychange");

        // Loads the task page with the stored uid as a path segment, then calls AppState.resetUrls
        // after taskPageUrl has been read.
        webView.loadUrl(AppState.taskPageUrl + "/uid/" + PrefHelper.getString(getActivity(),"uid"));
        AppState.resetUrls();
    }

    /**
     * Only logs. The registration in onActivityCreated is what routes ShareEventOne posts here.
     */
    public void onEvent(ShareEventOne shareEventOne) {
        Log.e(TAG, "分享");
    }

    public void onEvent(BackEvent backEvent) {
        // Goes back only when the WebView has history. Otherwise the event just logs.
        if(webView.canGoBack()){
            webView.goBack();

        }

        Log.e(TAG, "返回");
    }


    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_shoutu);
        qqGroupIcon = (ImageView) view.findViewById(R.id.qq_group);
        backIcon = (ImageView) view.findViewById(R.id.back_iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters exactly the three event types registered in onActivityCreated. No handler
        // exists here to clear.
        EventBus.getDefault().unregister(this, ShareEventTwo.class);
        EventBus.getDefault().unregister(this, ShareEventOne.class);
        EventBus.getDefault().unregister(this, BackEvent.class);
    }

    public void onEvent(ShareEventTwo shareEventTwo) {
        // Only position 1 reloads this page. MyFragment handles position 2.
        if (shareEventTwo.getPosition() == 1) {
            initWebView();
            Log.e(TAG, "刷新数据");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause for the same tag.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }
}

/*
 * Shows the user's personal page in a JavaScript-enabled WebView and, when the activity is
 * created, asks the server whether to show a full-screen promotional dialog. onCreateView inflates
 * and binds the layout only once and reuses it afterwards. onActivityCreated then wires the
 * listeners, configures and loads the WebView, and posts the signed notification request. Page
 * script calls native code through the "mychange" bridge to switch tabs, share, open pages in
 * BrowserActivity or queue requestQqGroupKey on the handler. EventBus events reload the page or
 * step the WebView back, and onDestroy unregisters them and drops the handler.
 */
package com.norbelia.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.base.AppWebViewClient;
import com.norbelia.sina.base.BaseFragment;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events.BackEvent;
import com.norbelia.sina.event.Events.ShareEventTwo;
import com.norbelia.sina.http.HomePageResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MyFragment";
    private View rootView = null;
    private WebView webView;
    private ImageView qqGroupIcon;
    private ImageView backIcon;
    /**
     * Bridge methods run on a WebView background thread, so addQQGroup posts an empty message here
     * and requestQqGroupKey runs on this handler's looper thread. After each message, every other
     * pending message is cleared, so duplicates queued before it was handled are dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            requestQqGroupKey();
            // onDestroy sets handler to null, which is why it is checked here.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };
    /**
     * Set only when the notification reply has code 200. showAdDialog and its click listeners read
     * it later, so it stays null until then.
     */
    HomePageResult homePageResult;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These registrations are paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this, ShareEventTwo.class);
        EventBus.getDefault().register(this, BackEvent.class);
        // This must run after onCreateView has bound the views, because setClickListeners and
        // initWebView dereference them.
        setClickListeners();
        initWebView();
        requestNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation and binding happen once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, null);
            bindViews(rootView);
        }

        // A reused rootView may still be attached to its previous container. Detaching it avoids
        // the IllegalStateException for a child that already has a parent when the framework adds
        // it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Sends user_id plus a signature. A reply with code 200 and data status "1" opens the ad
     * dialog. Any other code shows the server's info text as a toast.
     */
    private void requestNotification(){
        showLoading(true);

        Map<String,String> params = new HashMap<String, String>();
        params.put("user_id", PrefHelper.getString(getActivity(), "uid"));
        // The signature is the HMAC-MD5 hex of the uppercased key name plus uid. For example, uid
        // abc gives the input string USER_IDABC.
        params.put("sign", AppState.hmacMd5Hex(("user_id" + PrefHelper.getString(getActivity(), "uid")).toUpperCase(), "YOUR_SIGN_KEY"));

        AppState.postForm("http://app.example/api/system.php?a=notification",
                params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Loading is hidden in every callback, including onFinished, so whichever path
                // ends the request closes it.
                hideLoading();
                Log.e("mytest", "首页弹框请求结果: " + result.toString());
                // 页面已离开, 没有界面可以弹框或提示
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    // getInt and getString throw JSONException when either field is missing.
                    // Control then lands in the catch, and neither a dialog nor a toast appears.
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String info = jsonObject.getString("info");
                    if (200 == code) {
                        // The same reply is parsed a second time with fastjson into HomePageResult
                        // for typed access to data.
                        homePageResult = JSON.parseObject(result, HomePageResult.class);
                        if("1".equals(homePageResult.getData().getStatus())){
                            showAdDialog();
                        }
                    } else {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void showAdDialog(){
        Log.e(TAG, "弹出广告");
        // The dialog uses the MyDialog style and is stretched to match-parent in both directions
        // after show().
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_advertisement, null);
        ImageView dialogClose = (ImageView) view.findViewById(R.id.dialog_close);
        ImageView adImage = (ImageView) view.findViewById(R.id.dialog_imgurl);

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(),"134");
                dialog.dismiss();
            }
        });

        // The image URL passes through AppState.resolveUrl first. A failed load shows the launcher
        // icon, and DiskCacheStrategy.ALL caches on disk.
        Glide.with(getActivity()).load(AppState.resolveUrl(homePageResult.getData().getImgurl())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.ic_launcher).into(adImage);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(),"133");
                // Type "1" opens the data url in BrowserActivity. Type "2" broadcasts a tab switch
                // with an empty url, and "3" broadcasts one carrying the url. Any other type only
                // dismisses the dialog.
                if ("1".equals(homePageResult.getData().getType())) {
                    // Carries the same extra keys that openWebH5 sends, with blank values for
                    // those not used here.
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("url", homePageResult.getData().getUrl());
                    intent.putExtra("title", homePageResult.getData().getTitle());
                    intent.putExtra("cid", "");
                    intent.putExtra("tab_index","1");
                    intent.putExtra("id", "");
                    intent.putExtra("desc", "");
                    intent.putExtra("imgurl", "");
                    intent.putExtra("shareurl", "");
                    intent.putExtra("url1", "");
                    intent.putExtra("tab_index","1");
                    startActivity(intent);
                } else if ("2".equals(homePageResult.getData().getType())) {
                    // This is the same action the changeTab bridge method broadcasts, so one
                    // receiver handles tab switches from both the page and the dialog.
                    Intent intent = new Intent("com.norbelia.mychangetab");
                    intent.putExtra("position", homePageResult.getData().getTabIndex());
                    intent.putExtra("url", "");
                    getActivity().sendBroadcast(intent);
                }else if("3".equals(homePageResult.getData().getType())){
                    Intent intent = new Intent("com.norbelia.mychangetab");
                    intent.putExtra("position", homePageResult.getData().getTabIndex());
                    intent.putExtra("url", homePageResult.getData().getUrl());
                    getActivity().sendBroadcast(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Outside touches are ignored, so the dialog closes only through the close icon, the image
        // or default key handling.
        dialog.setCanceledOnTouchOutside(false);
        // Both branches return false, so every key event falls through to the dialog's default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });
        dialog.show();
        // The layout is set after show(), once the dialog window is displayed, so the full-screen
        // size replaces the style's default sizing.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Also called again from onEvent(ShareEventTwo) with position 2, which re-installs the clients
     * and bridge and reloads the page.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Replaces the default alert with an AlertDialog. Returning true tells WebView the
            // alert is handled. The button confirms the JsResult and dismissal cancels it, so page
            // script can continue.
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

        // Exposed to page script as window.mychange. Only @JavascriptInterface methods are
        // callable, and they run off the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                // Positions "1" and "2" log separate analytics events before the broadcast. Other
                // values broadcast without logging.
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
            public void share(String icon, String title, String text, String link, String imageUrl, String extra) {
                setShareData(icon, title, text, link, imageUrl, extra);
            }

            @JavascriptInterface
            public void addQQGroup() {
                // Hands off to the handler instead of calling requestQqGroupKey from the bridge
                // thread.
                Message message = new Message();
                handler.sendMessage(message);
            }

            @JavascriptInterface
            public void shareTask(String share_text, String share_url) {
                MobclickAgent.onEvent(getActivity(),"145");
                // AppState.shareKind is static state shared across the app. It is set to 2 here
                // and 3 in shareMoney before setShareData runs.
                AppState.shareKind = 2;
                setShareData("", share_text, "", share_url, "", "");
            }

            @JavascriptInterface
            public void shareMoney(String share_text, String share_url) {
                MobclickAgent.onEvent(getActivity(),"146");
                AppState.shareKind = 3;
                setShareData("", share_text, "", share_url, "", "");
            }

            @JavascriptInterface
            public void openWebH5(String url, String title) {
                MobclickAgent.onEvent(getActivity(),"140");
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                Log.e("mytest", "detail url:" + url);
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

        // Appends the stored uid as a path segment, for example base/uid/42. AppState.resetUrls is
        // called only after myPageUrl has been read for this load.
        webView.loadUrl(AppState.myPageUrl + "/uid/" + PrefHelper.getString(getActivity(), "uid"));
        AppState.resetUrls();
    }

    /**
     * Runs only on first inflation from onCreateView, and the three fields stay null until then.
     */
    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_my);
        qqGroupIcon = (ImageView) view.findViewById(R.id.qq_group);
        backIcon = (ImageView) view.findViewById(R.id.back_iv);
    }

    private void setClickListeners() {
        qqGroupIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, ShareEventTwo.class);
        EventBus.getDefault().unregister(this, BackEvent.class);
        // Clears queued messages and nulls the handler so requestQqGroupKey does not run after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void onEvent(ShareEventTwo shareEventTwo) {
        // Only position 2 reloads this page. TaskFragment reacts to position 1.
        if (shareEventTwo.getPosition() == 2) {
            initWebView();
            Log.e(TAG, "刷新数据");
        }
    }

    public void onEvent(BackEvent backEvent) {
        // Steps back only within the WebView history. With no history the event just logs.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        Log.e(TAG, "返回");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-level analytics bracket the time this fragment is resumed and are closed in
        // onPause.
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

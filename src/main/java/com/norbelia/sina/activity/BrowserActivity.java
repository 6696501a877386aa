/*
 * Hosts a WebView page, lets the page and native code exchange share data, and provides four share
 * routes and an image upload picker. onCreate fills the share fields and the page URL from intent
 * extras, and the script bridge "mychange" can overwrite those fields, open the share dialog,
 * switch tabs by broadcast or open another page. Clicks in the share dialog either send a direct
 * intent whose result code leads to startShare, or download the share image on a worker thread and
 * pass it to the main-thread handler, which calls shareWebpage. QQ and QZONE report through
 * shareListener. The file chooser stores the WebView callback and a camera output Uri, and
 * onActivityResult delivers them through onFileChooserResult.
 */
package com.norbelia.sina.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.sina.R;
import com.norbelia.sina.base.AppWebViewClient;
import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.update.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "BrowserActivity";
    /**
     * Request code for the image chooser; onFileChooserResult ignores results with any other code,
     * such as the share codes 10003 and 10004.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    private WebView webView;
    private TextView titleView;
    private ImageView backImageView;
    private LinearLayout shareButton;
    /**
     * The share fields start from intent extras and are overwritten by the page's share() call;
     * every share route reads them at click time, so the last writer wins.
     */
    private String shareId;
    private String shareTitle;
    private String shareDesc;
    private String shareImgUrl;
    private String shareUrl;
    /**
     * Link used by the QQ and QZONE ShareAction; shareUrl is used instead in the text of the
     * direct intents.
     */
    private String targetUrl;
    /**
     * Category id from the extras; the value "22" makes every analytics call in this class use the
     * first id of its pair.
     */
    private String cid;
    private TextView shareTextView;
    private String price;
    private String tabIndex;
    /**
     * Scaled copy of the last downloaded share image, set only by handler.
     */
    private Bitmap shareBitmap;

    /**
     * Single-Uri callback set by the openFileChooser overloads, while filePathCallbacks holds the
     * array form from onShowFileChooser; onFileChooserResult answers whichever is non-null and
     * then nulls it.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    private String pageUrl = "";
    /**
     * Output file Uri given to camera apps; it is returned to the page when an OK result arrives
     * without data.
     */
    private Uri cameraUri;

    /**
     * Reads the launch extras into the share fields and loads the page URL, then sets storage and
     * zoom options and attaches the clients and the script bridge.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for ShareEventOne so onEvent can restart the bitmap load; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this, Events.ShareEventOne.class);
        setContentView(R.layout.activity_browser);
        // Views must be found first, because the block below writes to titleView, shareButton and
        // shareTextView.
        findViews();

        final Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // The uid is appended as a path segment: for url "p/1" and uid "42" the address
            // becomes "p/1/uid/42".
            url = url + "/uid/" + PrefHelper.getString(this, "uid");
            shareTitle = intent.getStringExtra("title");
            titleView.setText(shareTitle);
            shareId = intent.getStringExtra("id");
            shareDesc = intent.getStringExtra("desc");
            //描述图标
            shareImgUrl = AppState.resolveUrl(intent.getStringExtra("imgurl"));
            shareUrl = intent.getStringExtra("shareurl");
            targetUrl = intent.getStringExtra("url1");
            //分类id
            cid = intent.getStringExtra("cid");
            //价格
            price = intent.getStringExtra("price");
            tabIndex = intent.getStringExtra("tab_index");
            // Only tab index "0" shows the share button; any other value, including a missing
            // extra, hides it.
            if ("0".equals(tabIndex)) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            // For price "0.5" the button reads "每好友阅读 +0.5".
            shareTextView.setText("每好友阅读 +" + price);
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(AppState.resolveUrl(url));
                // pageUrl keeps the same resolved address that was loaded.
                pageUrl = AppState.resolveUrl(url);
            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置H5的缓存大小为8M
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        //设置缓存文件所在的路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        //设置H5的缓存路径
        webSettings.setAppCachePath(appCachePath);
        //开启文件访问
        webSettings.setAllowFileAccess(true);
        //开启应用程序缓存
        webSettings.setAppCacheEnabled(true);

        // 缩放操作
        WebSettings settings = webView.getSettings();
        // settings is the same WebSettings object as webSettings; a wide viewport with overview
        // mode fits a wide page to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        //使用localStorage和database
        settings.setDatabaseEnabled(true);
        // The database path is an app-private directory that getDir creates if it is absent.
        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
        settings.setGeolocationEnabled(true);

        // Listeners, clients and the bridge are attached last, after all views and settings exist.
        bindClickListeners();
        initWebView();
    }

    private void initWebView() {
        // Both overrides only pass through to AppWebViewClient.
        webView.setWebViewClient(new AppWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are logged and confirmed at once; returning true tells the WebView the
                // alert is handled, so no dialog appears.
                Log.e(TAG, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt dialogs keep the default WebView behaviour.
                return super.onJsConfirm(view ,url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means this code must answer filePathCallback; onFileChooserResult
                // does so and then clears the field.
                filePathCallbacks = filePathCallback;
                openImageChooser();
                return true;
            }

            // The three openFileChooser overloads take the single-Uri form of the callback and
            // share one path; they carry no @Override.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                filePathCallback = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                filePathCallback = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                openImageChooser();
            }
        };

        webView.setWebChromeClient(webChromeClient);
        // Page script reaches these methods under the name "mychange". They run off the main
        // thread, so UI work must be posted, as share does.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void webFinish() {
                // RESULT_OK and the ShareEventTwo post let the caller and any subscribers refresh
                // before this page closes.
                setResult(RESULT_OK);
                postRefreshEvent();
                finish();
            }

            @JavascriptInterface
            public void artDetail(String articleId) {
                openArticleDetail(articleId);
            }

            //JS与Native链接的share方法
            @JavascriptInterface
            public void share(String id, String title, String desc, String imgurl, String shareurl, String url) {
                // Overwrites the share fields, so later dialog clicks share what the page passed
                // and not the intent extras.
                shareId = id;
                shareTitle = title;
                shareDesc = desc;
                shareImgUrl = imgurl;
                shareUrl = shareurl;
                targetUrl = url;
                // The dialog is built on the UI thread because bridge calls arrive on a background
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog();
                    }
                });
            }
            @JavascriptInterface
            public void changeTab(String idx,String action_url){
                // Indexes "1" and "2" each log their own analytics event; other values log nothing
                // but still broadcast.
                if("1".equals(idx)){
                    MobclickAgent.onEvent(BrowserActivity.this, "012");
                }else if ("2".equals(idx)){

                    MobclickAgent.onEvent(BrowserActivity.this, "013");
                }

                // The broadcast carries the tab position and URL as strings for any receiver of
                // this action.
                Intent intent = new Intent("com.norbelia.mychangetab");
                intent.putExtra("position",idx);
                intent.putExtra("url",action_url);
                sendBroadcast(intent); //发送广播
            }
            @JavascriptInterface
            public void openWebH5(String url,String title){
                MobclickAgent.onEvent(BrowserActivity.this,"143");
                // This page finishes before the new one starts, so the new page replaces it.
                // tab_index "1" keeps its share button hidden, and blank extras replace the share
                // data.
                finish();
                Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
                Log.e("mytest","detail url:"+url);
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                intent.putExtra("cid","");
                intent.putExtra("tab_index","1");
                intent.putExtra("id","");
                intent.putExtra("desc","");
                intent.putExtra("imgurl","");
                intent.putExtra("shareurl","");
                intent.putExtra("url1","");
                startActivity(intent);
            }
        }, "mychange");
    }

    private static void postRefreshEvent() {
        // Position 1 is the only value this class posts.
        Events.ShareEventTwo event = new Events.ShareEventTwo();
        event.setPosition(1);
        EventBus.getDefault().post(event);
    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.webView);
        titleView = (TextView) findViewById(R.id.title_tv);
        backImageView = (ImageView) findViewById(R.id.back_iv);
        shareButton = (LinearLayout) findViewById(R.id.share_btn);
        shareTextView = (TextView) findViewById(R.id.share_text);
    }

    private void bindClickListeners() {
        backImageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Called for each ShareEventOne. It reuses the download path of the share buttons with
     * whatever shareSource was last set.
     */
    public void onEvent(Events.ShareEventOne event) {
        loadShareBitmap();
        Log.e(TAG, "刷新数据");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, Events.ShareEventOne.class);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Clearing and nulling the handler drops pending bitmaps; loadShareBitmap reads the field
        // and skips sending when it is null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Single-Uri path: a cancel gives null, OK without data gives cameraUri, and otherwise the
        // picked Uri is passed.
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            filePathCallback.onReceiveValue(resultCode != RESULT_OK ? null : data == null ? cameraUri : data.getData());
            filePathCallback = null;
        }
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallbacks != null) {
            Uri[] uris = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    uris = new Uri[]{cameraUri};
                } else {
                    // When both are present, dataString wins: a ClipData of 3 items is replaced by
                    // a one-element array built from dataString.
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        uris = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // If the result is OK but neither ClipData nor dataString came back, uris stays null
            // and the else branch answers with cameraUri; on cancel it answers null, which ends
            // the WebView's pending choice.
            if (uris != null) {
                filePathCallbacks.onReceiveValue(uris);
                filePathCallbacks = null;
            } else {
                //返回拍照的图片, 取消时为空
                Uri[] results = resultCode == RESULT_OK ? new Uri[]{cameraUri} : null;
                filePathCallbacks.onReceiveValue(results);
                filePathCallbacks = null;
            }
        }
    }

    /**
     * Builds a chooser whose main entry is an image picker and whose extra entries are the camera
     * apps, all writing to one new file Uri.
     */
    private void openImageChooser() {
        // 创建存储图片的文件夹
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "MyApp");
        // The image file is not created here; a camera app writes it through EXTRA_OUTPUT, with a
        // name such as IMG_<millis>.jpg.
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // cameraUri is stored before the launch so that onFileChooserResult can return the photo
        // when the result has no data.
        cameraUri = Uri.fromFile(file);

        // 获取所有可用的相机应用
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // 为目标指示添加额外的意图信息
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Each camera activity gets its own explicit intent with the same output Uri, so each
            // one appears as a separate chooser entry.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            cameraIntents.add(intent);
        }

        // 文件选择器intent
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // 选择器intent
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");

        // 添加相机intent
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        // The gallery GET_CONTENT intent is the chooser's base and the camera intents are initial
        // entries; the result returns through onActivityResult with REQUEST_FILE_CHOOSER.
        startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
    }

    @Override
    public void onClick(View v) {
        // Handles both the page buttons and the rows of the share dialog, which
        // bindShareDialogClicks wires to this listener.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.share_btn:
                showShareDialog();
                // cid "22" picks the first event id of each pair; every other cid, including null,
                // picks the second.
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "101");
                } else {
                    MobclickAgent.onEvent(this, "102");
                }
                break;
            case R.id.qq_group:
                requestQqGroupKey();
                break;
            case R.id.share_select1://微信分享
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "107");
                } else {
                    MobclickAgent.onEvent(this, "108");
                }

                // If the WEIXIN app is installed and isOtherShareAppInstalled is true, shareSource
                // becomes "1" and the image is downloaded for shareWebpage. Otherwise
                // shareByType(1) sends a direct intent. Without the WEIXIN app only a toast
                // appears.
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    if(isOtherShareAppInstalled()){
                        AppState.shareSource = "1";
                        loadShareBitmap();
                    }else{
                        shareByType(1);
                    }
                } else {
                    Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_select2://朋友圈分享
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "109");
                } else {
                    MobclickAgent.onEvent(this, "110");
                }

                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    if(isOtherShareAppInstalled()){
                        // This follows the friend share branch, but sets shareSource "4" and uses
                        // shareByType(2).
                        AppState.shareSource = "4";
                        loadShareBitmap();
                    }else{

                        shareByType(2);
                    }
                } else {
                    Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_select3://QQ分享
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "111");
                } else {
                    MobclickAgent.onEvent(this, "112");
                }

                if (isQqInstalled()) {
                    // QQ and QZONE go through UMShareAPI. shareListener reports the outcome, which
                    // needs onActivityResult to forward results to UMShareAPI.
                    new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                            .withTitle(shareTitle).withText(shareDesc).withMedia(new UMImage(this, shareImgUrl))
                            .withTargetUrl(targetUrl).setCallback(shareListener)
                            .share();
                } else {
                    Toast.makeText(this, "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_select4://QQ空间分享
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "113");
                } else {
                    MobclickAgent.onEvent(this, "114");
                }

                if (isQqInstalled()) {
                    new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                            .withTitle(shareTitle).withText(shareDesc).withMedia(new UMImage(this, shareImgUrl))
                            .withTargetUrl(targetUrl).setCallback(shareListener)
                            .share();
                } else {
                    Toast.makeText(this, "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_canel:
                // Dismisses the dialog created by the latest showShareDialog call.
                shareDialog.dismiss();
                break;
        }
    }

    public void requestQqGroupKey() {
        MobclickAgent.onEvent(this,"010");
        showLoading(true);
        Map map = new HashMap();
        map.put("user_id", PrefHelper.getString(this, "uid"));
        map.put("platform", "android");
        // The signed string joins each key with its value in key order, platform then user_id, and
        // is then upper-cased: uid "ab12" gives "PLATFORMANDROIDUSER_IDAB12".
        String sign = AppState.hmacMd5Hex(("platformandroiduser_id" + PrefHelper.getString(this, "uid"))
                .toUpperCase(), "SIGN_KEY_PLACEHOLDER");
        map.put("sign", sign);
        Log.e("mytest", "获取QQ群 " + PrefHelper.getString(this, "uid"));
        // Besides the other callbacks, onFinished also hides the loader, so it is cleared however
        // the request ends.
        AppState.postForm("http://api.service.example/add_q_group.php", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("mytest", "列表的数据看这个！    " + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw JSONException when status or info is missing,
                    // which lands in the catch below; status 200 also needs a key field.
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (200 == status) {
                        String key = jsonObject.getString("key");
                        Log.e(TAG, "onSuccess: get qq key:  " + key);
                        //传入用于进群的key
                        openQrScan(key);
                    } else {
                        // Any status other than 200 shows the server's info text.
                        Toast.makeText(BrowserActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    //如果数据解析出错
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean t) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private boolean isQqInstalled() {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        // Scans every installed package and stops at the first match; a null or empty list leaves
        // the result false.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                } else {
                    installed = false;
                }
            }
        } else {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"mytest onActivityResult: "+requestCode+" resultCode: "+resultCode);
        // UMShareAPI sees every result first, so its own share flows can call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 10003 and 10004 are the codes of shareByType's direct intents. Returning from either
        // reports the share with source "1" or "4", whatever the result code.
        if (requestCode == 10003) {
            //从微信好友分享界面返回
            startShare(shareId, "1");
        } else if (requestCode == 10004) {
            //从朋友圈分享界面返回
            startShare(shareId, "4");
        }
        // Runs for every result but acts only on REQUEST_FILE_CHOOSER.
        onFileChooserResult(requestCode, resultCode, data);
    }

    /**
     * Each successful platform logs its analytics event and calls startShare with its source code:
     * WEIXIN "1", WEIXIN_CIRCLE "4", QQ "2" and QZONE "3".
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("mytest", "share success onResult: ");
            switch (platform) {
                case WEIXIN:
                    if ("22".equals(cid)) {

                        MobclickAgent.onEvent(BrowserActivity.this, "119");
                    } else {

                        MobclickAgent.onEvent(BrowserActivity.this, "120");
                    }
                    startShare(shareId, "1");
                    Toast.makeText(BrowserActivity.this, "微信分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case WEIXIN_CIRCLE:
                    if ("22".equals(cid)) {
                        MobclickAgent.onEvent(BrowserActivity.this, "121");
                    } else {
                        MobclickAgent.onEvent(BrowserActivity.this, "122");
                    }
                    startShare(shareId, "4");
                    Toast.makeText(BrowserActivity.this, "微信朋友圈分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case QQ:
                    if ("22".equals(cid)) {
                        MobclickAgent.onEvent(BrowserActivity.this, "123");
                    } else {
                        MobclickAgent.onEvent(BrowserActivity.this, "124");
                    }
                    startShare(shareId, "2");
                    Toast.makeText(BrowserActivity.this, "QQ分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case QZONE:
                    if ("22".equals(cid)) {
                        MobclickAgent.onEvent(BrowserActivity.this, "125");
                    } else {
                        MobclickAgent.onEvent(BrowserActivity.this, "126");
                    }
                    startShare(shareId, "3");
                    Toast.makeText(BrowserActivity.this, "QQ空间分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failure closes this page and shows the error text; a cancel only shows a toast.
            BrowserActivity.this.finish();
            Toast.makeText(BrowserActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BrowserActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Type 1 sends the title and shareUrl as plain text to a fixed external share activity with
     * request code 10003. Type 2 starts the background image share with code 10004. Other values
     * do nothing.
     */
    private void shareByType(int type) {
        switch (type) {
            case 1:
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "115");
                } else {
                    MobclickAgent.onEvent(this, "116");
                }

                //去微信好友界面
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                intent.setAction(Intent.ACTION_SEND);
                // The text is the title and shareUrl on two lines.
                intent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl);
                startActivityForResult(intent, 10003);

                break;
            case 2:
                if ("22".equals(cid)) {
                    MobclickAgent.onEvent(this, "117");
                } else {
                    MobclickAgent.onEvent(this, "118");
                }

                //加载后服务端图片bitmap
                try {
                    // Download errors are printed inside the worker thread.
                    shareImageToTimeline();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * 分享图片至朋友圈
     */
    private void shareImageToTimeline() {
        // Downloads shareImgUrl, saves it with saveBitmapToFile and sends it as an image stream to
        // a fixed timeline share activity; a stream that does not decode sends nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url;
                    url = new URL(shareImgUrl);
                    InputStream inputStream = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    if (bitmap != null) {
                        File file = saveBitmapToFile(bitmap);
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The description text goes in the custom "Kdescription" extra, while the
                        // image goes in EXTRA_STREAM.
                        intent.putExtra("Kdescription", shareTitle + "\n" + shareUrl);
                        ArrayList<String> imageList = new ArrayList<String>();
                        imageList.add(uri.getPath());
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivityForResult(intent, 10004);

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 加载服务端Bitmap对象
     */
    private void loadShareBitmap() {
        // Downloads shareImgUrl off the main thread and posts the decoded bitmap to handler, which
        // continues the share on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                try {
                    url = new URL(shareImgUrl);
                    InputStream inputStream = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The handler field is read once into a local, so if onDestroy nulls it
                    // between the check and the send, the send cannot hit null.
                    Handler target = handler;
                    if (bitmap != null && target != null) {
                        Message message = new Message();
                        message.obj = bitmap;
                        target.sendMessage(message);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Created on the main thread during construction, so handleMessage runs there. It scales the
     * bitmap and calls shareWebpage with the current share fields and AppState.shareSource.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            shareBitmap = scaleBitmap(bitmap);
            shareWebpage(shareId, shareTitle, shareDesc, shareImgUrl, shareUrl, AppState.shareSource, shareBitmap);

            // Removes any other queued bitmaps, so pending downloads produce a single share.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    public File saveBitmapToFile(Bitmap bitmap) {
        // Writes to a fixed name at the external storage root, so each call overwrites the last
        // image; the file is returned even if writing failed.
        String fileNameString = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(fileNameString);
        File file = new File(dir, "car_zz.png");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            file.createNewFile();
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }



    /**
     * Returns true as soon as any of the ten listed packages is found; the chain stops at the
     * first installed one.
     */
    private boolean isOtherShareAppInstalled() {
        return isPackageInstalled("com.tencent.mobileqq") ||     //QQ
                isPackageInstalled("com.tencent.mtt") ||        //QQ浏览器
                isPackageInstalled("com.ss.android.article.news") ||  //今日头条
                isPackageInstalled("com.sina.weibo") ||            //微博
                isPackageInstalled("com.baidu.searchbox") ||       //百度搜索
                isPackageInstalled("com.UCMobile") ||              //UC
                isPackageInstalled("com.UCMobile.ac") ||           //UC（ac）
                isPackageInstalled("com.UCMobile.dev") ||          //UC（dev）
                isPackageInstalled("com.UCMobile.x86") ||          //UC（x86）
                isPackageInstalled("com.UCMobile.love") ;          //UC（love）
    }


    private boolean isPackageInstalled(String packageName) {

        boolean result = false;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which leaves
            // packageInfo null and the result false.
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            result = false;
        } else {
            result = true;
        }


        return result;
    }





    /**
     * Each showShareDialog call rebuilds these dialog views, so the fields always point at the
     * latest dialog.
     */
    Dialog shareDialog;
    RelativeLayout shareSelect1;
    RelativeLayout shareSelect2;
    RelativeLayout shareSelect3;
    RelativeLayout shareSelect4;
    RelativeLayout shareCancel;

    TextView shareTitleView;

    private void showShareDialog() {
        // A new Dialog is made on each call, and its rows are routed to onClick.
        shareDialog = new Dialog(this, R.style.MyDialog);
        View windowView = LayoutInflater.from(this).inflate(R.layout.show_to_up, null);
        shareSelect1 = (RelativeLayout) windowView.findViewById(R.id.share_select1);
        shareSelect2 = (RelativeLayout) windowView.findViewById(R.id.share_select2);
        shareSelect3 = (RelativeLayout) windowView.findViewById(R.id.share_select3);
        shareSelect4 = (RelativeLayout) windowView.findViewById(R.id.share_select4);
        shareCancel = (RelativeLayout) windowView.findViewById(R.id.share_canel);
        shareTitleView = (TextView) windowView.findViewById(R.id.share_title_tv);
        shareTitleView.setText("通过以下方式分享获得收益");
        bindShareDialogClicks();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        shareDialog.setContentView(windowView);
        shareDialog.show();
        // The window is set up after show(): full screen width, content height, pinned to the
        // bottom, with the popup animation.
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//在底部显示窗口
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.PopupAnimation);
    }

    private void bindShareDialogClicks() {
        shareSelect1.setOnClickListener(this);
        shareSelect2.setOnClickListener(this);
        shareSelect3.setOnClickListener(this);
        shareSelect4.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired analytics session calls: each onResume has a matching onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

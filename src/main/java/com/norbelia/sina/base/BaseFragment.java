/*
 * A base fragment that keeps its arguments across recreation, shows a modal loading spinner, and
 * drives a bottom share sheet whose targets are WeChat chat, WeChat Timeline, QQ and QZone. Share
 * content travels through static fields on AppState: setShareData writes them, and the share paths
 * read them later from click handlers, handlers and worker threads. There are three send routes. A
 * WeChat web-page message is sent through the SDK after the thumbnail downloads into
 * bitmapHandler. QQ/QZone are sent through the Umeng ShareAction via qqShareHandler. The last
 * route downloads the image, saves it to a file and sends it in an explicit ACTION_SEND intent.
 * Every route that completes ends in startReturnShare, which posts a signed report to the server.
 */
package com.norbelia.sina.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.norbelia.sina.R;
import com.norbelia.sina.activity.DownloadActivity;
import com.norbelia.sina.base.wechat.WeChatRegistrar;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.update.util.DensityUtils;
import com.norbelia.sina.view.RotateLoading;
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

/**
 * Subclasses inherit the share sheet and loading dialog; onClick here also dispatches the back_iv
 * and qq_group ids for any view whose listener is this fragment.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BaseFragment";
    /**
     * Never null after onCreate; it holds either the restored state or the launch arguments, and
     * onSaveInstanceState writes it back out.
     */
    protected Bundle args;
    /**
     * Set in onAttach by casting the context, so the fragment must be attached to an Activity.
     */
    protected Activity activity;
    Dialog shareDialog;
    TextView shareTitle;
    RelativeLayout wechatItem, wechatCircleItem;
    RelativeLayout qqItem, qzoneItem, cancelItem;
    /**
     * At most one loading dialog at a time; each showLoading call dismisses the previous one
     * first.
     */
    private ProgressDialog progressDialog = null;
    private RotateLoading loadingView;
    private TextView loadingText;
    /**
     * Filled by startReturnShare just before reportShare reads them; reportTitle is only logged.
     */
    private String reportTitle;
    private String shareType;
    private Bitmap shareBitmap;

    /**
     * A no-argument Handler, so it binds to the looper of the thread that constructs the fragment.
     * It receives the downloaded thumbnail from loadShareImage and finishes the WeChat web-page
     * share on that looper.
     */
    private Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Bitmap bitmap = (Bitmap) msg.obj;
            // Shrinks the thumbnail to roughly 99×99 before the AppState share fields, plus the
            // thumbnail, are passed to shareWithThumb.
            shareBitmap = scaleBitmap(bitmap);
            shareWithThumb(AppState.shareTitle, AppState.shareUrl, AppState.shareDesc, AppState.shareImage, AppState.shareExtra, AppState.shareSource, shareBitmap);
            // Drops any other queued bitmap messages, so several quick taps lead to a single
            // WeChat send. onDestroy nulls the field, hence the check.
            if (bitmapHandler != null) {
                bitmapHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state takes priority over the launch arguments because onSaveInstanceState
        // copied those arguments into it.
        args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args == null) args = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies every argument into the saved state, so after recreation onCreate rebuilds args
        // from savedInstanceState.
        if (args != null) outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    public void showLoading(boolean cancelable) {
        // Dismisses any spinner already on screen before a new dialog replaces the field.
        hideLoading();
        progressDialog = new ProgressDialog(getActivity(), R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The content view is set after show(), once the dialog's own onCreate has installed its
        // default layout, so the inflated spinner layout replaces it. The dim of 0.6 darkens the
        // screen behind the dialog.
        progressDialog.show();
        wl.alpha = 1.0f;
        wl.dimAmount = 0.6f;
        window.setAttributes(wl);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        loadingView = (RotateLoading) view.findViewById(R.id.rotateloading);
        progressDialog.setContentView(view);
        loadingView.start();
    }

    /**
     * Same sequence as the one-argument version, except that the label load_tv is made visible and
     * given the text.
     */
    public void showLoading(boolean cancelable, String text) {
        hideLoading();
        progressDialog = new ProgressDialog(getActivity(), R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        progressDialog.show();
        wl.alpha = 1.0f;
        wl.dimAmount = 0.6f;
        window.setAttributes(wl);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        loadingView = (RotateLoading) view.findViewById(R.id.rotateloading);
        loadingText = (TextView) view.findViewById(R.id.load_tv);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(text);
        progressDialog.setContentView(view);
        loadingView.start();
    }

    public void hideLoading() {
        // Only a dialog that is showing gets stopped, dismissed and cleared; a dialog that exists
        // but is not showing stays in the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            loadingView.stop();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Stores the content in AppState, where every later share path reads it, then opens the share
     * sheet on the UI thread. The thread switch lets this be called from a worker thread.
     */
    public void setShareData(String title, String url, String desc, String pic, String share_url, String category) {
        AppState.shareTitle = title;
        AppState.shareUrl = url;
        AppState.shareDesc = desc;
        AppState.shareImage = pic;
        AppState.shareExtra = share_url;
        AppState.shareCategory = category;
        // getActivity() must be non-null here; the fragment has to be attached when this runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareDialog();
            }
        });
    }

    /**
     * Logs an analytics event, shows a cancelable spinner and posts the signed user id. A status
     * of 200 opens the QQ group link with the returned key; any other status toasts the server's
     * info text.
     */
    public void requestQqGroupKey() {
        MobclickAgent.onEvent(getActivity(), "010");
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrefHelper.getString(getActivity(), "uid"));
        params.put("platform", "android");
        // 签名：参数名与值依次拼接后转大写
        String all = "platformandroid" + "user_id" + PrefHelper.getString(getActivity(), "uid");
        // For uid "u7" the concatenation is "platformandroiduser_idu7", which becomes
        // "PLATFORMANDROIDUSER_IDU7"; the keys appear in alphabetical order, and the server must
        // build the same string to check the sign.
        String finalAll = all.toUpperCase();
        String sign = AppState.hmacMd5Hex(finalAll, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        Log.e("mytest", "获取QQ群 " + PrefHelper.getString(getActivity(), "uid"));
        AppState.postForm("http://api.appserver.example/add_q_group.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e("mytest", "列表的数据看这个！    " + s.toString());
                try {
                    JSONObject obj = new JSONObject(s);
                    // info is read before status is checked, so a reply without info goes to the
                    // JSONException branch even when status is 200.
                    int status = obj.getInt("status");
                    String msg = obj.getString("info");
                    if (200 == status) {
                        String key = obj.getString("key");
                        Log.e(TAG, "onSuccess: get qq key:  " + key);
                        openQqGroupLink(key);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                hideLoading();
                Log.e(TAG, "onError:add group ");
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                hideLoading();
                Log.e(TAG, "onCancelled: add group");
            }

            // xUtils calls onFinished after success, error or cancel, so the spinner is hidden
            // here whichever path ran.
            @Override
            public void onFinished() {
                hideLoading();
                Log.e(TAG, "onFinished: add group");
            }
        });
    }

    /**
     * Posts a new ShareEventOne on the app's default event bus.
     */
    private static void postLoginEvent() {
        Events.ShareEventOne event = new Events.ShareEventOne();
        EventBus.getDefault().post(event);
    }

    /**
     * Downloads AppState.shareImage on a new thread and hands the decoded bitmap to bitmapHandler.
     * A null decode or an I/O failure ends the share silently.
     */
    private void loadShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(AppState.shareImage);
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Reads the field once into a local because onDestroy can null it from another
                    // thread; the check and the send then use the same reference.
                    Handler target = bitmapHandler;
                    if (bitmap != null && target != null) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        target.sendMessage(msg);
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
     * Builds a full-width bottom dialog on each call; the item views are re-fetched and rebound
     * every time.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_to_up, null);
        wechatItem = (RelativeLayout) view.findViewById(R.id.share_select1);
        wechatCircleItem = (RelativeLayout) view.findViewById(R.id.share_select2);
        qqItem = (RelativeLayout) view.findViewById(R.id.share_select3);
        qzoneItem = (RelativeLayout) view.findViewById(R.id.share_select4);
        cancelItem = (RelativeLayout) view.findViewById(R.id.share_canel);
        shareTitle = (TextView) view.findViewById(R.id.share_title_tv);
        shareTitle.setText("通过以下方式分享");
        bindClickListeners();
        // For share kinds 2 and 3 only QQ and Cancel stay visible; other kinds show all four
        // targets.
        if (AppState.shareKind == 2 || AppState.shareKind == 3) {
            wechatItem.setVisibility(View.GONE);
            wechatCircleItem.setVisibility(View.GONE);
            qzoneItem.setVisibility(View.GONE);
        } else {
            wechatItem.setVisibility(View.VISIBLE);
            wechatCircleItem.setVisibility(View.VISIBLE);
            qzoneItem.setVisibility(View.VISIBLE);
        }

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        shareDialog.setContentView(view);
        shareDialog.show();
        // The width and bottom gravity are applied after show(), when the dialog window has been
        // created.
        int mScreenWidth = DensityUtils.getDisplayMetrics(getActivity()).widthPixels; // 获取屏幕分辨率宽度
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setLayout(mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    private void bindClickListeners() {
        wechatItem.setOnClickListener(this);
        wechatCircleItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        qzoneItem.setOnClickListener(this);
        cancelItem.setOnClickListener(this);
    }

    /**
     * Each WeChat item chooses between two routes, and each QQ item between two routes as well;
     * the source codes chosen here match those later used in the report.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_select1:
                // Checks through Umeng whether WeChat is installed before trying either WeChat
                // route.
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    // When any of ten listed packages is installed, a WeChat web-page card is sent
                    // with source "1"; otherwise the image-file route is used.
                    if (hasShareAppInstalled()) {
                        AppState.shareSource = "1";
                        loadShareImage();
                    } else {
                        shareByType(1);
                    }
                } else {
                    Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_select2:
                if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    // Same test as the chat item, but source "4" makes shareToWeChat pick the
                    // Timeline scene.
                    if (hasShareAppInstalled()) {
                        AppState.shareSource = "4";
                        loadShareImage();
                    } else {
                        shareByType(2);
                    }
                } else {
                    Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_select3:
                if (isQqInstalled()) {
                    // Share kind 1 goes through Umeng ShareAction via qqShareHandler, with obj 1
                    // for QQ and 2 for QZone; other kinds send the image file.
                    if (AppState.shareKind == 1) {
                        Message msg = new Message();
                        msg.obj = 1;
                        qqShareHandler.sendMessage(msg);
                    } else {
                        shareByType(3);
                    }
                } else {
                    Toast.makeText(getActivity(), "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_select4:
                if (isQqInstalled()) {
                    if (AppState.shareKind == 1) {
                        Message msg = new Message();
                        msg.obj = 2;
                        qqShareHandler.sendMessage(msg);
                    } else {
                        shareByType(4);
                    }
                } else {
                    Toast.makeText(getActivity(), "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_canel:
                shareDialog.dismiss();
                break;

            // back_iv and qq_group are never bound in bindClickListeners, so these cases run only
            // for views that a subclass points at this listener.
            case R.id.back_iv:
                Events.BackEvent backEvent = new Events.BackEvent();
                EventBus.getDefault().post(backEvent);
                break;
            case R.id.qq_group:
                requestQqGroupKey();
                break;
            default:
                break;
        }
    }

    public void startDownload() {
        openDownloadActivity();
    }

    /**
     * Launched through the activity, so the result for request 1002 arrives at the host activity's
     * onActivityResult rather than this fragment's.
     */
    public void requestVersion() {
        Intent intent = new Intent();
        intent.setAction("com.sharehelp.action1");
        intent.putExtra("get_version", "1");
        getActivity().startActivityForResult(intent, 1002);

    }
    /**
     * Created once on first use and reused; registerApp is still called on every share.
     */
    private IWXAPI wxApi = null;
    private void shareToWeChat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        }
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WeChatRegistrar.register(getActivity());

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppState.shareExtra;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The message title comes from AppState.shareUrl and the link from shareExtra, the same
        // fields that setShareData filled from its url and share_url arguments.
        msg.title = AppState.shareUrl;
        msg.description = AppState.shareDesc;
        // The thumbnail is the scaled bitmap that shareWithThumb stored in logoBitmap just before
        // this call.
        msg.thumbData = Util.bmpToByteArray(AppState.logoBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique id such as "webpage" followed by the current millis, for example
        // "webpage1700000000000".
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        // Source "4" (set by the Timeline item) posts to Timeline; any other value, such as "1",
        // posts to a chat.
        if ("4".equals(AppState.shareSource)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
        // The report is sent right after sendReq, without waiting for WeChat to confirm the share.
        startReturnShare(AppState.shareTitle, AppState.shareSource);
    }

    /**
     * A null type yields the bare millisecond timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Rewrites all the AppState share fields, including the thumbnail, because shareToWeChat reads
     * only AppState.
     */
    public void shareWithThumb(String content, String linkUrl, String shareDesc, String bigPic, String shareUrl, String shareSource, Bitmap thumb) {
        AppState.shareSource = shareSource;
        AppState.shareTitle = content;
        AppState.shareUrl = linkUrl;
        AppState.shareDesc = shareDesc;
        AppState.shareImage = bigPic;
        AppState.shareExtra = shareUrl;
        AppState.logoBitmap = thumb;
        shareToWeChat();
    }

    /**
     * The APK address comes from the "APKURL" preference; DownloadActivity receives it as
     * "download_url".
     */
    public void openDownloadActivity() {
        Intent intent = new Intent(getActivity(), DownloadActivity.class);
        intent.putExtra("download_url", PrefHelper.getString(getActivity(), "APKURL"));
        startActivity(intent);
    }

    /**
     * The sign string lists the keys alphabetically (mobile_sys, mobile_type, source, type,
     * user_id) with each value appended, then uppercases the whole string before hashing with the
     * key.
     */
    private void reportShare() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrefHelper.getString(getActivity(), "uid"));
        params.put("mobile_type", android.os.Build.MODEL);
        params.put("mobile_sys", Build.VERSION.RELEASE);
        params.put("source", shareType);
        // type carries AppState.shareKind, and source carries the share code set in
        // startReturnShare ("1" chat, "4" Timeline, "2" QQ, "3" QZone).
        params.put("type", "" + AppState.shareKind);
        Log.e(TAG, "mytestdoReturnShare: " + reportTitle + "  shareType:" +shareType);
        String all = "mobile_sys" + Build.VERSION.RELEASE + "mobile_type" + android.os.Build.MODEL + "source" + shareType + "type" + AppState.shareKind + "user_id" + PrefHelper.getString(getActivity(), "uid");
        String finalAll = all.toUpperCase();
        String sign = AppState.hmacMd5Hex(finalAll, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        AppState.postForm("http://api.appserver.example/share_shoutu.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "mytestSHARERETURN: " + s.toString());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                hideLoading();
                throwable.printStackTrace();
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

    /**
     * The fields must be set before reportShare runs because it reads them rather than taking
     * parameters.
     */
    public void startReturnShare(String reportTitle, String shareType) {
        Log.e(TAG, "doReturnShare:getMobileIP: ");
        this.reportTitle = reportTitle;
        this.shareType = shareType;
        reportShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Umeng receives every result first, so its QQ/QZone callbacks still reach shareListener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        // Request codes 10003 to 10006 come from the four image-file share intents and map to the
        // same source codes as shareListener. 10001 and 10002 are deliberately ignored.
        if (requestCode == 10001 || requestCode == 10002) {

        } else if (requestCode == 10003) {
            startReturnShare(AppState.shareTitle, "1");
        } else if (requestCode == 10004) {
            startReturnShare(AppState.shareTitle, "4");
        } else if (requestCode == 10005) {
            startReturnShare(AppState.shareTitle, "2");
        } else if (requestCode == 10006) {
            startReturnShare(AppState.shareTitle, "3");
        }
    }

    /**
     * Fires only for shares started through Umeng ShareAction (the QQ/QZone items with share kind
     * 1). On success it logs a per-platform analytics event and reports the share.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("mytest", "share success onResult: ");
            switch (platform) {
                case WEIXIN:
                    MobclickAgent.onEvent(getActivity(), "127");
                    startReturnShare(AppState.shareTitle, "1");
                    Toast.makeText(getActivity(), "微信分享成功了!", Toast.LENGTH_SHORT).show();
                    break;

                case WEIXIN_CIRCLE:
                    MobclickAgent.onEvent(getActivity(), "128");
                    startReturnShare(AppState.shareTitle, "4");
                    Toast.makeText(getActivity(), "微信朋友圈分享成功了!", Toast.LENGTH_SHORT).show();
                    break;

                case QQ:
                    MobclickAgent.onEvent(getActivity(), "129");
                    startReturnShare(AppState.shareTitle, "2");
                    Toast.makeText(getActivity(), "QQ分享成功了!", Toast.LENGTH_SHORT).show();
                    break;

                case QZONE:
                    MobclickAgent.onEvent(getActivity(), "130");
                    startReturnShare(AppState.shareTitle, "3");
                    Toast.makeText(getActivity(), "QQ空间分享成功了!", Toast.LENGTH_SHORT).show();
                    break;

                default:

                    break;

            }
        }

        // Finishes the host activity before showing the failure toast with the error message.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            getActivity().finish();
            Toast.makeText(getActivity(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The key is appended unencoded to the end of a fixed percent-encoded URL inside the
     * mqqopensdkapi scheme.
     */
    public void openQqGroupLink(String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        // If no app handles the scheme, startActivity throws and the failure is only logged.
        try {
            startActivity(intent);
            Log.e(TAG, "joinQQGroup: start!!");
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            Log.e(TAG, "joinQQGroup:faild!!");
        }
    }

    /**
     * Posts a new ShareEventTwo on the app's default event bus.
     */
    private static void postRefreshEvent() {
        Events.ShareEventTwo event = new Events.ShareEventTwo();
        EventBus.getDefault().post(event);
    }

    /**
     * Clears pending messages and nulls both handlers. Callbacks and download threads test for
     * null afterwards, so late results are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qqShareHandler != null) {
            qqShareHandler.removeCallbacksAndMessages(null);
            qqShareHandler = null;
        }
        if (bitmapHandler != null) {
            bitmapHandler.removeCallbacksAndMessages(null);
            bitmapHandler = null;
        }
    }

    /**
     * Throws ClassCastException if the context is not an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * Scales each axis separately to 99 pixels, so the aspect ratio is not kept: 300×200 uses
     * factors 0.33 and 0.495, and both give about 99.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float newWidth = 0f;
        float newHeight = 0f;
        newWidth = (float) 99 / width;
        newHeight = (float) 99 / height;
        matrix.postScale(newWidth, newHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * Built like bitmapHandler on the constructing thread's looper; an obj of 1 shares to QQ, and
     * any other value shares to QZone.
     */
    private Handler qqShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int shareType = (int) msg.obj;
            if (shareType == 1) {
                // Title, text, image URL and target link all come from AppState; outcomes go to
                // shareListener.
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).withTitle(AppState.shareUrl)
                        .withText(AppState.shareDesc).withMedia(new UMImage(getActivity(), AppState.shareImage))
                        .withTargetUrl(AppState.shareExtra).setCallback(shareListener).share();
            } else {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).withTitle(AppState.shareUrl)
                        .withText(AppState.shareDesc).withMedia(new UMImage(getActivity(), AppState.shareImage))
                        .withTargetUrl(AppState.shareExtra).setCallback(shareListener).share();
            }
            // Clears any duplicate queued requests after the first share starts.
            if (qqShareHandler != null) {
                qqShareHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Types 1 to 4 map to WeChat chat, Timeline, QQ and QZone image shares; any other value does
     * nothing.
     */
    public void shareByType(int type) {
        switch (type) {
            case 1:
                shareImageToWeChat();
                break;
            case 2:
                try {
                    shareImageToWeChatCircle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                shareImageToQq();
                break;
            case 4:
                shareImageToQzone();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the image on a worker thread, saves it, and sends it to QQ's JumpActivity with
     * request code 10005. The text extra carries AppState.shareUrl.
     */
    private void shareImageToQq() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(AppState.shareImage);
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        File file = saveBitmapToFile(bitmap);
                        Uri imgUrl = Uri.fromFile(file);
                        Log.e(TAG, "run: share: " + file + "imgurl: " + imgUrl);
                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"); // 分享到QQ好友
                        shareintent.setComponent(comp);
                        shareintent.setType("image/*");
                        shareintent.putExtra("Kdescription", AppState.shareUrl);
                        shareintent.putExtra(Intent.EXTRA_STREAM, imgUrl);
                        startActivityForResult(shareintent, 10005);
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
     * Resolves within the QQ package with no component named; the result returns as 10006, which
     * is reported as source "3".
     */
    private void shareImageToQzone() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(AppState.shareImage);
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        File file = saveBitmapToFile(bitmap);
                        Uri imgUrl = Uri.fromFile(file);
                        ArrayList<String> imagePathList = new ArrayList<String>();
                        Intent shareQzoneIntent = new Intent();
                        shareQzoneIntent.setPackage("com.tencent.mobileqq");
                        shareQzoneIntent.setAction(Intent.ACTION_SEND);
                        shareQzoneIntent.setType("image/*");
                        shareQzoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareQzoneIntent.putExtra("Kdescription", AppState.shareUrl);
                        String filepath = imgUrl.getPath();
                        imagePathList.add(filepath);
                        shareQzoneIntent.putExtra(Intent.EXTRA_STREAM, imgUrl);
                        startActivityForResult(shareQzoneIntent, 10006);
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
     * Sends the saved image to the WeChat chat share screen; request code 10003 becomes source "1"
     * in onActivityResult.
     */
    private void shareImageToWeChat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(AppState.shareImage);
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        File file = saveBitmapToFile(bitmap);
                        Uri imgUrl = Uri.fromFile(file);
                        Log.e(TAG, "run: share: " + file + "imgurl: " + imgUrl);
                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"); // 分享给微信好友
                        shareintent.setComponent(comp);
                        shareintent.setType("image/*");
                        shareintent.putExtra(Intent.EXTRA_STREAM, imgUrl);
                        shareintent.putExtra("Kdescription", AppState.shareUrl);
                        startActivityForResult(shareintent, 10003);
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
     * Targets the WeChat Timeline screen; request code 10004 becomes source "4".
     */
    private void shareImageToWeChatCircle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(AppState.shareImage);
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        File file = saveBitmapToFile(bitmap);
                        Uri imgUrl = Uri.fromFile(file);
                        Intent shareTimeLineIntent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");//选择微信朋友圈
                        shareTimeLineIntent.setComponent(comp);
                        shareTimeLineIntent.setAction(Intent.ACTION_SEND);
                        shareTimeLineIntent.setType("image/*");
                        shareTimeLineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareTimeLineIntent.putExtra("Kdescription", AppState.shareUrl);
                        ArrayList<String> imagePathList = new ArrayList<String>();
                        String filepath = imgUrl.getPath();
                        imagePathList.add(filepath);
                        shareTimeLineIntent.putExtra(Intent.EXTRA_STREAM, imgUrl);
                        startActivityForResult(shareTimeLineIntent, 10004);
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
     * 获得要保存的文件
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        // Writes to the root of external storage under one fixed name, so each share overwrites
        // the previous image.
        String _path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File path = new File(_path);
        File imageFile = new File(path, "car" + "_" + "zz" + ".png");
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality value of 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed, because exceptions are only printed.
        return imageFile;
    }

    /**
     * True if any of ten fixed packages is installed; in onClick this chooses the WeChat web-page
     * route over the image-file route.
     */
    protected boolean hasShareAppInstalled() {
        return isPackageInstalled("com.tencent.mobileqq") || isPackageInstalled("com.tencent.mtt")
                || isPackageInstalled("com.ss.android.article.news") || isPackageInstalled("com.sina.weibo")
                || isPackageInstalled("com.baidu.searchbox") || isPackageInstalled("com.UCMobile")
                || isPackageInstalled("com.UCMobile.ac") || isPackageInstalled("com.UCMobile.dev")
                || isPackageInstalled("com.UCMobile.x86") || isPackageInstalled("com.UCMobile.love");
    }

    /**
     * Scans the full installed-package list for the QQ package name and returns false when the
     * list is null.
     */
    protected boolean isQqInstalled() {
        boolean flag = false;
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packName = packages.get(i).packageName;
                if (packName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
            return flag;
        }
        return flag;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which leaves packInfo
     * null and returns false.
     */
    protected boolean isPackageInstalled(String packageName) {
        boolean flag = false;
        PackageInfo packInfo = null;
        try {
            packInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packInfo == null) {
            return flag;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports its page to Umeng under the same name, "BaseFragment".
        MobclickAgent.onPageStart("BaseFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session started in onResume, so the two calls must stay paired.
        MobclickAgent.onPageEnd("BaseFragment");
        MobclickAgent.onPause(getActivity());
    }
}

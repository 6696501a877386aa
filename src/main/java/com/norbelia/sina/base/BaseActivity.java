/*
 * Base activity that subclasses extend for shared screen plumbing: it keeps an extras Bundle that
 * survives recreation, shows and hides one loading dialog at a time, and hides the soft keyboard
 * when a touch lands outside the focused EditText. Sharing passes through static AppState fields:
 * shareWebpage fills them, shareToWeChat reads them to send a WeChat webpage message, and
 * startShare then saves the article id and type in instance fields that reportShare posts, signed,
 * to the share endpoint while the loading dialog is up. It also reports resume and pause to Umeng
 * analytics and offers bitmap, update, permission and Base64 helpers.
 */
package com.norbelia.sina.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.norbelia.sina.R;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.activity.ArtDetailActivity;
import com.norbelia.sina.activity.DownloadActivity;
import com.norbelia.sina.base.wechat.WeChatRegistrar;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events.ShareEventOne;
import com.norbelia.sina.event.Events.ShareEventTwo;
import com.norbelia.sina.update.util.AppVersionUtils;
import com.norbelia.sina.view.RotateLoading;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "BaseActivity";
    /**
     * Set to this activity in onCreate and passed to the Umeng calls in onResume and onPause.
     */
    protected Context context;
    /**
     * Never null once onCreate has run: it falls back to an empty Bundle.
     */
    protected Bundle extras;
    /**
     * Holds the dialog currently shown by showLoading or showLoadingWithText; hideLoading resets
     * it to null.
     */
    private ProgressDialog progressDialog = null;
    private RotateLoading loadingView;
    TextView titleText;
    RelativeLayout navLayout1;
    RelativeLayout navLayout2;
    RelativeLayout navLayout3;
    RelativeLayout navLayout4;
    RelativeLayout navLayout5;
    RelativeLayout navLayout6;
    private TextView loadText;
    /**
     * Created on the first share and reused by later shares from the same activity.
     */
    private IWXAPI wxApi = null;
    /**
     * Set by startShare and read by reportShare when it builds the request.
     */
    private String articleId;
    private String shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // On recreation the saved state is used instead of the intent, because onSaveInstanceState
        // copied extras into it.
        extras = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        if (extras == null) {
            extras = new Bundle();
        }
    }

    @Override
    public void setContentView(int layoutResId) {

        // Overriding this sends every layout that a subclass sets through applyContentView with
        // the top nav flag on.
        applyContentView(layoutResId, true);
    }

    public void applyContentView(int layoutResId, boolean showTopNav) {
        super.setContentView(layoutResId);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copying extras here lets onCreate restore them from savedInstanceState after the
        // activity is recreated.
        if (extras != null)
            outState.putAll(extras);
        super.onSaveInstanceState(outState);
    }

    public void showLoading(boolean dismiss) {
        // Dismissing any dialog that is showing first keeps only one loading dialog on screen.
        hideLoading();
        progressDialog = new ProgressDialog(this, R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        // The dismiss argument decides whether the back key can cancel the dialog; touches outside
        // never cancel it.
        progressDialog.setCancelable(dismiss);
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is shown before its window attributes and content view are set, so both
        // changes apply to the visible window.
        progressDialog.show();
        lp.alpha = 1.0f;
        // Keeps the dialog fully opaque and dims the screen behind it to 60 percent.
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        View v = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        loadingView = (RotateLoading) v.findViewById(R.id.rotateloading);
        loadText = (TextView) v.findViewById(R.id.load_tv);
        // This variant hides the text line and shows only the spinner.
        loadText.setVisibility(View.GONE);
        progressDialog.setContentView(v);
        loadingView.start();

    }

    /**
     * Same as showLoading, except that the text line is shown with msg.
     */
    public void showLoadingWithText(boolean dismiss, String msg) {
        hideLoading();
        progressDialog = new ProgressDialog(this, R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(dismiss);
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        progressDialog.show();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        View v = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        loadingView = (RotateLoading) v.findViewById(R.id.rotateloading);
        loadText = (TextView) v.findViewById(R.id.load_tv);
        loadText.setVisibility(View.VISIBLE);
        loadText.setText(msg);
        progressDialog.setContentView(v);
        loadingView.start();
    }

    public void hideLoading() {
        // Acts only while the dialog is showing, so repeated calls, such as those from several
        // callbacks of one request, do nothing after the first.
        if (progressDialog != null && progressDialog.isShowing()) {
            loadingView.stop();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills the share fields in AppState but leaves shareType and shareThumb as they were.
     */
    public void storeShareInfo(String artId, String title, String desc, String toFriend, String sharePath, String imgUrl) {
        AppState.shareArticleId = artId;
        AppState.shareTitle = title;
        AppState.shareDescription = desc;
        AppState.shareFriendText = toFriend;
        AppState.shareUrl = sharePath;
        AppState.shareImgUrl = imgUrl;
    }

    /**
     * Builds a WeChat webpage message from the AppState share fields and, once it is sent, reports
     * the share to the server.
     */
    private void shareToWeChat() {

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WeChatRegistrar.register(this);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppState.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = AppState.shareTitle;
        msg.description = AppState.shareDescription;

        // The thumbnail comes from AppState.shareThumb, which shareWebpage sets from its icon
        // argument.
        msg.thumbData = Util.bmpToByteArray(AppState.shareThumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        // A share type of "4" posts to the WeChat timeline; any other value, including null, sends
        // to a chat session.
        if ("4".equals(AppState.shareType)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);

        // The report uses the same article id and share type that were just sent.
        startShare(AppState.shareArticleId, AppState.shareType);
    }

    private String buildTransactionId(String type) {
        // The type is prefixed to the current time in milliseconds, e.g. "webpage" and 12345 give
        // "webpage12345"; a null type gives the bare number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static void postEventOne() {
        ShareEventOne event = new ShareEventOne();
        EventBus.getDefault().post(event);
    }

    /**
     * Each navLayout field must be assigned before this is called.
     */
    private void bindNavClicks() {
        navLayout1.setOnClickListener(this);
        navLayout2.setOnClickListener(this);
        navLayout3.setOnClickListener(this);
        navLayout4.setOnClickListener(this);
        navLayout5.setOnClickListener(this);
        navLayout6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    public void checkUpdate() {
        doUpdate();
    }

    public void shareWebpage(String artId, String title, String desc, String imgUrl, String sharePath, String shareType, Bitmap icon) {
        AppState.shareType = shareType;
        AppState.shareArticleId = artId;
        AppState.shareTitle = title;
        AppState.shareDescription = desc;
        // imgUrl is stored in AppState.shareFriendText; AppState.shareImgUrl is not touched here.
        AppState.shareFriendText = imgUrl;
        AppState.shareUrl = sharePath;
        AppState.shareThumb = icon;
        shareToWeChat();
    }

    /**
     * Scales to exactly 99 by 99 pixels and ignores the aspect ratio: a 198 by 396 bitmap gets
     * factors 0.5 and 0.25, so it is squeezed more in height.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = 99;
        int newHeight = 99;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

    }

    public void doUpdate() {
        Intent downloadIntent = new Intent(this, DownloadActivity.class);
        // The download URL is read from the "APKURL" preference and handed to DownloadActivity as
        // the "download_url" extra.
        downloadIntent.putExtra("download_url", PrefHelper.getString(this, "APKURL"));
        Log.e(TAG, "doUpdate: downloadurl " + PrefHelper.getString(this, "APKURL"));
        startActivity(downloadIntent);
    }


    /**
     * Posts the share record for articleId and shareType, showing a cancelable loading dialog
     * until the request ends.
     */
    private void reportShare() {
        showLoading(true);
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("user_id", PrefHelper.getString(this, "uid"));
        ps.put("article_id", articleId);
        ps.put("mobile_type", Build.MODEL);
        ps.put("mobile_sys", Build.VERSION.RELEASE);
        ps.put("source", shareType);
        Log.e(TAG, "mytestdoReturnShare: " + articleId + "  shareType:" + shareType);
        // The signed string joins each key with its value, with keys in alphabetical order:
        // article_id, mobile_sys, mobile_type, source, user_id.
        String sortValues = "article_id" + articleId + "mobile_sys" + Build.VERSION.RELEASE + "mobile_type" + Build.MODEL +
                "source" + shareType + "user_id" + PrefHelper.getString(this, "uid");
        // The upper-cased string is signed with AppState.hmacMd5Hex and the sign key, and the
        // result is sent as the "sign" parameter.
        ps.put("sign", AppState.hmacMd5Hex(sortValues.toUpperCase(), "YOUR_SIGN_KEY"));
        AppState.postForm("http://api.appserver.example/share.php", ps, new Callback.CommonCallback<String>() {

            // Every outcome calls hideLoading; since it checks for a showing dialog, the extra
            // call from onFinished is harmless.
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "mytestSHARERETURN: " + result.toString());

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + "requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    public void openArticleDetail(String id) {
        Intent i = new Intent(this, ArtDetailActivity.class);
        i.putExtra("id", id);
        startActivity(i);
    }

    private static void postEventTwo() {
        ShareEventTwo event = new ShareEventTwo();
        EventBus.getDefault().post(event);
    }

    public static String encodeBase64(String text) {
        return Base64Codec.encode(text);
    }


    /**
     * Encodes and decodes Base64 one char at a time, treating each char as an 8-bit value. The
     * space after '/' in ALPHABET is never picked by encode, since every index it uses is below
     * 64.
     */
    public static class Base64Codec {
        final static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ ";

        public static String encode(String shareCode) {
            char[] chaos = padInput(shareCode);

            // Each 3 input chars become 4 output chars, so a 5 char input gives groupCount 2 and 8
            // output chars.
            int groupCount = ((chaos.length + 2) / 3);
            char[] groupChaos = new char[4];
            char[] result = new char[(groupCount * 4)];

            for (int i = 0; i < groupCount; i++) {
                encodeBlock(chaos, i * 3, groupChaos);
                for (int j = 0; j < groupChaos.length; j++) {
                    result[i * 4 + j] = ALPHABET.charAt(groupChaos[j]);
                }
            }

            // Counts the zero chars that padInput added: 5 chars pad to 6, so one trailing '='
            // replaces the last output char.
            int explicitCharacterCount = chaos.length - shareCode.length();

            for (int i = result.length - explicitCharacterCount; i < result.length; i++)
                result[i] = '=';

            return new String(result);
        }

        private static char[] padInput(String shareCode) {
            char[] chaos = shareCode.toCharArray();
            // Rounds the length up to a multiple of 3; the extra slots stay as zero chars.
            char[] tempChaos = new char[((chaos.length + 2) / 3) * 3];
            System.arraycopy(chaos, 0, tempChaos, 0, chaos.length);
            return tempChaos;
        }

        private static void encodeBlock(char[] chaos, int offset, char[] groupChaos) {
            // Splits 24 bits into four 6-bit indexes: the top 6 bits of char 0, its low 2 plus the
            // top 4 of char 1, the low 4 of char 1 plus the top 2 of char 2, then the low 6 of
            // char 2.
            groupChaos[0] = (char) (chaos[offset] >>> 2);
            groupChaos[1] = (char) (((chaos[offset] & 0x03) << 4) | (chaos[offset + 1] >>> 4));
            groupChaos[2] = (char) (((chaos[offset + 1] & 0x0F) << 2) | (chaos[offset + 2] >>> 6));
            groupChaos[3] = (char) (chaos[offset + 2] & 0x3F);
        }

        public static String decode(String shareCode) {
            // Input whose length is not a multiple of 4 throws a RuntimeException instead of being
            // decoded.
            if (shareCode.length() % 4 != 0)
                throw new RuntimeException("valid Base64 codes have a multiple of 4 characters ");

            int groupCount = shareCode.length() / 4;
            int characterDropCount = 0;

            // Each trailing '=' removes one byte from the decoded result.
            if (shareCode.endsWith("==")) characterDropCount = 2;
            else if (shareCode.endsWith("=")) characterDropCount = 1;

            byte[] resultByte = new byte[groupCount * 3];
            byte[] groupChaos = new byte[4];

            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < groupChaos.length; j++) {
                    char c = shareCode.charAt(i * 4 + j);
                    // Chars not found in ALPHABET, including '=', count as index 0.
                    groupChaos[j] = (byte) (Math.max(0, ALPHABET.indexOf(c)));
                }
                decodeBlock(groupChaos, resultByte, i * 3);
            }
            // Builds the String from the bytes with the platform default charset, after dropping
            // the padding bytes.
            return new String(resultByte, 0, resultByte.length - characterDropCount);
        }

        private static void decodeBlock(byte[] chaos, byte[] resultByte, int offset) {
            resultByte[offset] = (byte) ((chaos[0] << 2) | (chaos[1] >>> 4));
            resultByte[offset + 1] = (byte) (((chaos[1] & 0x0F) << 4) | (chaos[2] >>> 2));
            resultByte[offset + 2] = (byte) (((chaos[2] & 0x03) << 6) | chaos[3]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Always writes the same file, car_zz.png, at the external storage root, so each call
     * overwrites the last one.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        File dir = new File(path);
        File file = new File(dir, "car_zz" + ".png");

        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed; the exception is only printed.
        return file;
    }

    /**
     * Returns false when starting the intent throws, e.g. when no installed app handles this URI
     * scheme; the key is appended unencoded.
     */
    public boolean openQrScan(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        boolean flag = true;
        try {
            startActivity(intent);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Asks for CALL_PHONE only on API 23 and up, and only if it is not yet granted; the result
     * arrives with AppVersionUtils.CALL_PHONE_REQUEST_CODE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static final void requestCallPhonePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        AppVersionUtils.CALL_PHONE_REQUEST_CODE);
            }
        }
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press is checked: if an EditText has focus and the touch falls outside it, the
        // soft keyboard is hidden before normal dispatch goes on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and reach onTouchEvent only when no view consumed
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch is outside its bounds in window
     * coordinates; a null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent ev) {
        boolean ret = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击在EditText的事件里面不隐藏键盘
                ret = false;
            } else {
                ret = true; // 表示外面
            }
        }
        return ret;
    }

    /**
     * Stores the id and type in the fields that reportShare reads, then posts the report.
     */
    public void startShare(String id, String type) {
        Log.e(TAG, "doReturnShare:getMobileIP: ");
        articleId = id;
        shareType = type;
        reportShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so that Umeng can track the activity's visible
        // time.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}

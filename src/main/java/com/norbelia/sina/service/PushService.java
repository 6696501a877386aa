/*
 * Polls a push endpoint once each time the service is created and turns a new message into a
 * system notification. onCreate stamps MyApp.lastSubmitTime and sends a signed form post. The
 * success callback checks for status 200, maps the body into NewsPushResult, and compares its
 * notify id with the one stored under "notifyid". Only when the ids differ does it build and post
 * the notification, then store the new id. The finish callback stops the service.
 */
package com.norbelia.sina.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norbelia.sina.MyApp;
import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.http.NewsPushResult;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PushService extends Service {
    private static final String TAG = "PushService";
    /**
     * Built in showPushNotification and handed to postNotification as the tap action.
     */
    private PendingIntent pendingIntent;
    /**
     * Set in onSuccess before showPushNotification runs, which reads it without a null check, so
     * that order must hold.
     */
    private NewsPushResult pushResult;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        // Updates the shared MyApp.lastSubmitTime object in place rather than replacing it.
        MyApp.lastSubmitTime.setTime(System.currentTimeMillis());
        Log.e(TAG, "此次获取时间为:" + MyApp.lastSubmitTime.getTime());
        // Sent only on creation; the service stops itself when the request ends, so the next tick polls again.
        sendPushRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendPushRequest() {
        Map<String, String> params = new HashMap<>();
        StringBuffer d = new StringBuffer();
        d.append("");
        String signMD5 = d.toString();
        // The HMAC-MD5 hex of the upper-cased buffer text, keyed by a constant, is the only form
        // parameter sent.
        String baseSign = AppState.hmacMd5Hex(signMD5.toUpperCase(), "SIGN_KEY_PLACEHOLDER");
        params.put("sign", baseSign);
        Log.e(TAG, "mytest消息推送");
        AppState.postForm("https://api.newsapp.example/news_push_new.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "mytestreturn success:" + result.toString());
                try {
                    // A missing or non-integer status throws JSONException, which is logged and
                    // drops the response.
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 200 is acted on.
                    if (200 == jsonObject.getInt("status")){
                        pushResult = JSON.parseObject(result, NewsPushResult.class);
                        // Equal ids mean this message was already shown. Example: stored "12",
                        // received "12" posts nothing; received "13" posts a notification and
                        // stores "13". The id is stored only after posting.
                        if (!PrefHelper.getString(getApplicationContext(),"notifyid").equals(pushResult.getNotifyId())){
                            showPushNotification(getApplicationContext());
                            PrefHelper.putString(getApplicationContext(),"notifyid",pushResult.getNotifyId());
                        }
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only printed; no retry happens until a later start creates the
                // service again.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so the service does not stay
                // alive between polls.
                stopSelf();
            }
        });
    }

    private void showPushNotification(Context context) {
        StringBuilder url = new StringBuilder();
        switch (Integer.parseInt(pushResult.getType())) {
            case 1:
                Log.e(TAG, "updateContent: " + pushResult.getArtTitle()+"title: "+ pushResult.getTitle());
                url.append("share://funcmessage/" + BrowserActivity.class.getName()
                        + "?type="+pushResult.getType()+"&title=" + pushResult.getArtTitle() + "&dest=" + pushResult.getDest().replace("\\n","\n")+"#");
                break;
            case 2:
                url.append("share://funcmessage/" + BrowserActivity.class.getName()
                        + "?type="+pushResult.getType()+
                        "&url="+pushResult.getUrl()+
                        "&title="+pushResult.getTitle()+
                        "&price="+pushResult.getPrice()+
                        "&cid="+pushResult.getCid()+
                        "&imgurl="+pushResult.getThumb()+
                        "&shareurl="+pushResult.getShare_url()+
                        "&url1="+pushResult.getUrl1()+
                        "&desc="+pushResult.getDescription()+
                        "&tab_index=0#");
                break;
        }
        // Empty only when the type matched neither case, and then no notification is posted.
        if (!TextUtils.isEmpty(url.toString())) {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url.toString())), 0);
            // The notify id must also parse as an int; it selects the notification slot.
            postNotification(context, pushResult.getTitle(), pushResult.getContent(), pendingIntent, Integer.parseInt(pushResult.getNotifyId()));
        }
    }

    /**
     * Reusing the same id replaces the earlier notification in that slot, so a repeated notify id
     * overwrites rather than stacks.
     */
    public void postNotification(Context context, String title, String content, PendingIntent intent, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon);

        // 设置默认通知选项
        switch (0) {
            // The switch value is fixed at 0, so only this case runs and only the default sound is
            // applied.
            case 0:
                builder.setDefaults(Notification.DEFAULT_SOUND); // 仅仅添加铃声
                break;
            case 1:
                builder.setDefaults(Notification.DEFAULT_VIBRATE); // 仅仅添加振动
                break;
            case 2:
                builder.setDefaults(Notification.DEFAULT_LIGHTS); // 仅仅添加灯光效果
                break;
        }
        Notification n = builder.build();
        // Offsets the id by 1000: notify id 7 is posted as notification 1007.
        manager.notify(id + 1000, n);
    }

}

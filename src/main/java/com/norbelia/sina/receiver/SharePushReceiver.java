/*
 * On each minute time-tick broadcast, checks whether a uid is stored in preferences. If one is, it
 * starts PushService from a new thread so the service can poll for a push message. Without a uid,
 * only a log line is written and nothing is started.
 */
package com.norbelia.sina.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norbelia.sina.service.PushService;
import com.norbelia.sina.util.PrefHelper;

public class SharePushReceiver extends BroadcastReceiver {
    private Context appContext;
    private final static String TAG = "SharePushReceiver";
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Caches the application context on the first broadcast this receiver instance gets.
        if (appContext == null)
            appContext = context.getApplicationContext();
        Log.e(TAG, "onReceive:");
         // Only time-tick broadcasts are handled; equals is called on the action, so the action
         // must not be null.
         if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
             if (TextUtils.isEmpty(PrefHelper.getString(context,"uid"))){
                 Log.e(TAG, "onReceive: 未登录不获取推送");
             }else {
                 Log.e(TAG, "onReceive: 获取推送");
                 // The thread only issues startService; the network request itself happens inside
                 // PushService.
                 new Thread(new Runnable() {
                     public void run() {
                         Intent intent = new Intent();
                         intent.setClass(context,PushService.class);
                         context.startService(intent);
                     }
                 }).start();
             }
         }
    }
}

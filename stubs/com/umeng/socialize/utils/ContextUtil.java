// Stand-in for the Umeng social share SDK's ContextUtil (not served by any registry):
// the application context that UMShareAPI.get remembered (null before).
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextUtil.context = context;
    }
}

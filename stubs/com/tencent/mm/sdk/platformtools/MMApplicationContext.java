// Stand-in for the old WeChat SDK's platformtools.MMApplicationContext (not served by any registry;
// the served opensdk lacks it): the running app's package name.
package com.tencent.mm.sdk.platformtools;

import android.app.ActivityThread;

public class MMApplicationContext {
    public static String getPackageName() {
        return ActivityThread.currentPackageName();
    }
}

/*
 * Application subclass that initialises xUtils once at process start, before any x.http() call
 * such as AppState.postForm runs.
 */
package com.norbelia.sina;

import android.app.Application;

import org.xutils.x;

import java.util.Date;

public class MyApp extends Application {

    public static Date lastSubmitTime = new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}

/*
 * Records in the private "umeng_socialize" SharedPreferences whether a share or an authorization
 * happened, together with the current Config.isJumptoAppStore value, and reads those flags back as
 * a Bundle. Both save methods share the static stateSaved flag, so saveShareState writes at most
 * once per process after either save has run. Each method does nothing, or returns all-false
 * flags, when ContextUtil has no context.
 */
package com.umeng.socialize.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.Config;
import com.umeng.socialize.utils.ContextUtil;

/**
 * 用于保存分享/授权状态，只保存一次
 *
 */
public class ShareAuthState {
    private static boolean stateSaved = false;//分享和授权,在此只保存其中一个状态
    private static boolean skipAuthSave = false;//授权的时候不保存.

    public static void saveShareState() {
    	if(ContextUtil.getContext()!=null && !stateSaved){
    		//stateSaved如果为true就说明已经调用了auth前保存了，就不需要再保存一次了。
    		SharedPreferences sh = ContextUtil.getContext().getSharedPreferences(
                    "umeng_socialize", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sh.edit();
            e.putBoolean("share", true);
            e.putBoolean("isjump", Config.isJumptoAppStore);
            // commit writes synchronously, so the flags are stored before stateSaved is set.
            e.commit();
            stateSaved = true;
    	}
    }

    public static void saveAuthState() {//TODO 如果用户未出分享面板的情况下，先调授权，再调分享，这样处理就不合适
    	// This method does not check stateSaved, so it writes whenever skipAuthSave is false. It
    	// also sets stateSaved, so any later saveShareState call is skipped.
    	if(ContextUtil.getContext()!=null && !skipAuthSave){
	        SharedPreferences sh = ContextUtil.getContext().getSharedPreferences(
	                "umeng_socialize", Context.MODE_PRIVATE);
	        SharedPreferences.Editor e = sh.edit();
	        e.putBoolean("auth", true);
	        e.putBoolean("isjump", Config.isJumptoAppStore);
	        e.commit();
	        stateSaved = true;
    	}
    }

    /**
     * 
     * @return bundle[boolean share,boolean auth,boolean isjump] 
     */
    public static Bundle getShareState(){
        // A missing key and a missing context both give false, e.g. before any save all three keys
        // are false.
        Bundle b=new Bundle();
        if(ContextUtil.getContext()!=null){
            SharedPreferences sh = ContextUtil.getContext().getSharedPreferences(
                    "umeng_socialize", Context.MODE_PRIVATE);
            b.putBoolean("share", sh.getBoolean("share", false));
            b.putBoolean("auth", sh.getBoolean("auth", false));
            b.putBoolean("isjump", sh.getBoolean("isjump", false));
        } else {
            b.putBoolean("share", false);
            b.putBoolean("auth", false);
            b.putBoolean("isjump", false);
        }
        return b;
    }

}

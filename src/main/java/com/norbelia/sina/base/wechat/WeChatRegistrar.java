/*
 * Registers the app id with the WeChat SDK; passing true asks the SDK to check WeChat's signature.
 */
package com.norbelia.sina.base.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatRegistrar {

    public static void register(Context context) {
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
    }
}

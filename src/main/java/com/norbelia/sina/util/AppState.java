/*
 * Process-wide static state shared between screens. It holds share fields that one screen fills
 * and another reads, and four tab addresses that MainActivity's receiver overwrites and resetUrls
 * restores. It also has helpers for HMAC signing, xUtils form posts and completing relative paths
 * against BASE_URL. All of it lives only as long as the process, so readers must cope with null
 * share fields and default addresses.
 */
package com.norbelia.sina.util;

import android.graphics.Bitmap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 全局共享的状态: 分享内容, 四个网页标签的地址, 请求签名, 表单 POST, 地址补全
 */
public class AppState {

    public static final String BASE_URL = "http://app.example/";
    /**
     * Each default tab address is BASE_URL plus an index.php route, so changing BASE_URL moves all
     * four and resolveUrl's base together.
     */
    public static final String TASK_PAGE_URL = BASE_URL + "index.php/Task/index";
    public static final String MY_PAGE_URL = BASE_URL + "index.php/User/index";
    public static final String ENCASH_URL = BASE_URL + "index.php/Money/index";
    public static final String LOTTERY_URL = BASE_URL + "index.php/Lottery/index";

    public static String shareTitle;
    public static String shareUrl;
    public static String shareDesc;
    public static String shareDescription;
    public static String shareImage;
    public static String shareExtra;
    public static String shareArticleId;
    public static String shareFriendText;
    public static String shareImgUrl;
    public static String shareCategory;
    public static String shareSource;
    public static String shareType;
    public static Bitmap shareThumb;
    public static Bitmap logoBitmap;
    public static int shareKind;
    public static boolean updateIgnored;

    /**
     * Mutable copies of the constants above; MainActivity's tab receiver replaces one of them by
     * position: 1 task, 2 my page, 3 encash, 4 lottery.
     */
    public static String taskPageUrl = TASK_PAGE_URL;
    public static String myPageUrl = MY_PAGE_URL;
    public static String encashUrl = ENCASH_URL;
    public static String lotteryUrl = LOTTERY_URL;

    // 网页加载后把四个标签的地址恢复为各自的页面
    public static void resetUrls() {
        taskPageUrl = TASK_PAGE_URL;
        myPageUrl = MY_PAGE_URL;
        encashUrl = ENCASH_URL;
        lotteryUrl = LOTTERY_URL;
    }

    // HMAC-MD5 签名, 小写十六进制
    public static String hmacMd5Hex(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            byte[] bytes = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // 表单 POST
    public static void postForm(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(requestParams, callback);
    }

    // 绝对地址原样返回, 相对路径补全为 http://app.example/ 下的地址
    public static String resolveUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Because BASE_URL already ends in a slash, "/index.php/Task/index" and
        // "index.php/Task/index" both become BASE_URL + "index.php/Task/index"; null is returned
        // unchanged.
        return BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
    }
}

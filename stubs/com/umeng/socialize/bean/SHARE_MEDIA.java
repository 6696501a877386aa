// Stand-in for the Umeng social share SDK's platform enum (not served by any registry):
// the four platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

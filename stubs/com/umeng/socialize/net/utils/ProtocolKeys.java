// Stand-in for the Umeng social share SDK's request keys (not served by any registry):
// the two keys UMImage.toParams writes.
package com.umeng.socialize.net.utils;

public class ProtocolKeys {
    public static final String MEDIA_URL = "media_url";
    public static final String MEDIA_TYPE = "media_type";
}

// Stand-in for the Umeng social share SDK's ShareContent (not served by any registry):
// the content a ShareAction collects, read by media.ShareContentParts.
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
    public String mText;
    public String mTitle;
    public String mTargetUrl;
    public UMediaObject mMedia;
}

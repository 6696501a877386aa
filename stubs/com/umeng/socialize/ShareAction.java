// Stand-in for the Umeng social share SDK's ShareAction (not served by any registry):
// hands the collected content to the platform's app with an ACTION_SEND and reports the outcome.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private final ShareContent content = new ShareContent();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.mMedia = image;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        content.mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        String pkg = UMShareAPI.packageOf(platform);
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            listener.onError(platform, new IllegalStateException(pkg + " is not installed"));
            return;
        }
        // Only the title, text and target URL go into this intent, and the image set by withMedia
        // is dropped in this stub, unlike Umeng, whose ShareAction passes the media to the
        // platform.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg)
                .putExtra(Intent.EXTRA_SUBJECT, content.mTitle)
                .putExtra(Intent.EXTRA_TEXT, content.mTargetUrl == null ? content.mText : content.mText + "\n" + content.mTargetUrl);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            listener.onError(platform, e);
            return;
        }
        listener.onResult(platform);
    }
}

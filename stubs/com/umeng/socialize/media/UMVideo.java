// Stand-in for the Umeng social share SDK's UMVideo (not served by any registry):
// a video given by URL, one of the media kinds ShareContentParts picks out; shared by its URL, it holds no bytes.
package com.umeng.socialize.media;

public class UMVideo extends UrlMedia {
    public UMVideo(String url) {
        super(url);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }
}

// Stand-in for the Umeng social share SDK's UMusic (not served by any registry):
// a music track given by URL, one of the media kinds ShareContentParts picks out; shared by its URL, it holds no bytes.
package com.umeng.socialize.media;

public class UMusic extends UrlMedia {
    public UMusic(String url) {
        super(url);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.MUSIC;
    }
}

// Stand-in for the Umeng social share SDK's UMVideo (not served by any registry):
// a video given by URL, one of the media kinds ShareContentParts picks out.
package com.umeng.socialize.media;

import com.umeng.socialize.net.utils.ProtocolKeys;

import java.util.HashMap;
import java.util.Map;

public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    @Override
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (hasMediaUrl()) {
            params.put(ProtocolKeys.MEDIA_URL, mediaUrl);
            params.put(ProtocolKeys.MEDIA_TYPE, getMediaType());
        }
        return params;
    }

    /** A video is shared by its URL: it holds no bytes. */
    @Override
    public byte[] getBytes() {
        return null;
    }
}

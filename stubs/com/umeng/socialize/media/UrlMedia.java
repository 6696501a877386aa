// Stand-in part of the Umeng social share SDK (not served by any registry): what the media kinds
// given by a URL share (UMImageData, UMusic, UMVideo): their protocol params, and no bytes of their own.
package com.umeng.socialize.media;

import com.umeng.socialize.net.utils.ProtocolKeys;

import java.util.HashMap;
import java.util.Map;

abstract class UrlMedia extends BaseMediaObject {
    UrlMedia(String url) {
        super(url);
    }

    UrlMedia() {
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

    @Override
    public byte[] getBytes() {
        return null;
    }
}

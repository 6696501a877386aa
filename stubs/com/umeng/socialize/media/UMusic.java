// Stand-in for the Umeng social share SDK's UMusic (not served by any registry):
// a music track given by URL, one of the media kinds ShareContentParts picks out.
package com.umeng.socialize.media;

import com.umeng.socialize.net.utils.ProtocolKeys;

import java.util.HashMap;
import java.util.Map;

public class UMusic extends BaseMediaObject {
    public UMusic(String url) {
        super(url);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.MUSIC;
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

    /** A music track is shared by its URL: it holds no bytes. */
    @Override
    public byte[] getBytes() {
        return null;
    }
}

// Stand-in for the Umeng social share SDK's UMediaObject (not served by any registry):
// what BaseMediaObject and UMImage implement or override.
package com.umeng.socialize.media;

import java.util.Map;

public interface UMediaObject {
    String getMediaUrl();

    boolean hasMediaUrl();

    MediaType getMediaType();

    Map<String, Object> toParams();

    byte[] getBytes();

    enum MediaType {
        IMAGE, MUSIC, VIDEO
    }
}

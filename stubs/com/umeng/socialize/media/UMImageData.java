// Stand-in for the Umeng social share SDK's UMImageData (not served by any registry):
// an image given by URL or file; getBytes reads the file or fetches the URL.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.net.utils.ProtocolKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UMImageData extends BaseMediaObject {
    private File file;

    public UMImageData(Context context, String url) {
        super(url);
    }

    public UMImageData(Context context, File file) {
        this.file = file;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.IMAGE;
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

    /** The image's bytes, or null when the file or URL cannot be read. */
    @Override
    public byte[] getBytes() {
        try {
            if (file != null) {
                return Files.readAllBytes(file.toPath());
            }
            try (InputStream in = new URL(mediaUrl).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

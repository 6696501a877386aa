// Stand-in for the Umeng social share SDK's UMImageData (not served by any registry):
// an image given by URL or file; getBytes reads the file or fetches the URL.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UMImageData extends UrlMedia {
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

    /** The image's bytes, or null when the file or URL cannot be read. */
    @Override
    public byte[] getBytes() {
        try (InputStream in = file != null ? new FileInputStream(file) : new URL(mediaUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}

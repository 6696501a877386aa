/*
 * Handles each intent on the IntentService worker thread. It downloads the URL into the app's
 * external Downloads folder, or into internal files when that folder is unavailable, and then
 * opens the result with ACTION_VIEW using a MIME type chosen from the extension. Any exception is
 * printed and that intent is dropped.
 */
package com.norbelia.sina.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("download_url");
        try {
            String name = intent.getStringExtra("filename");
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            // For example, filename "app" with a URL ending in app.apk gives extension apk and the
            // name app.apk, "app.apk" stays as it is, and an empty extension leaves the name
            // unchanged.
            if (!ext.isEmpty() && !name.endsWith("." + ext)) {
                name = name + "." + ext;
            }
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // getExternalFilesDir returns null when external storage is unavailable, which is why
            // the internal files directory is the fallback.
            File file = new File(dir == null ? getFilesDir() : dir, name);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream, writing only the n
            // bytes each read actually filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            // apk is mapped by hand to the package-archive type so an installer handles it; other
            // extensions go through MimeTypeMap in lower case.
            String type = "apk".equalsIgnoreCase(ext) ? "application/vnd.android.package-archive"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setDataAndType(Uri.fromFile(file), type);
            // NEW_TASK is required because the activity is started from a Service context.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

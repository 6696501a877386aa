/*
 * Screen with no layout that passes its download_url extra on to DownloadService, names the file
 * after the URL's last path segment, and finishes at once.
 */
package com.norbelia.sina.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.update.DownloadService;

public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("download_url");
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", url);
        // For a path ending in app.apk the filename extra is app.apk; DownloadService adds the
        // extension only when the name lacks it.
        intent.putExtra("filename", Uri.parse(url).getLastPathSegment());
        startService(intent);
        finish();
    }
}

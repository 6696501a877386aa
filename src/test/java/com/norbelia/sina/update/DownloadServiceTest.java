/*
 * Calls DownloadService.onHandleIntent directly on the test thread with download_url and filename
 * extras. It then checks that the application started no activity and that no file of that name
 * exists in the app's external downloads folder.
 */
package com.norbelia.sina.update;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    // The server answers 404 for a file it does not have: nothing is saved and nothing goes to the installer
    @Test
    public void aFileTheServerRefusesIsNeitherSavedNorOpened() throws Exception {
        BackendServer.start();
        Intent intent = new Intent().putExtra("download_url", "http://app.example/files/sina-9.apk").putExtra("filename", "sina-9.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // A direct, synchronous call, so the assertions need no waiting.
        service.onHandleIntent(intent);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sina-9.apk").exists());
    }
}

/*
 * Robolectric tests for the ad splash activity, run against the local backend. Each test builds
 * the activity from an intent carrying an image path, a target url, a three-second countdown, a
 * type and a title. It then either advances the main looper clock or clicks a view, and checks the
 * result code and the services and activities that were started. Type "0" sends an image click to
 * a download service, whose finished file goes to the package installer. Type "1" opens the in-app
 * browser and type "2" hands the link to an outside browser.
 */
package com.norbelia.sina.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.update.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdsActivityTest {
    private static final String APK = "http://app.example/files/sina-8.apk";

    /**
     * The backend starts first so the image path can load. setup() runs create, start and resume,
     * so the countdown from "ads_time" 3 is already running when the activity is returned.
     */
    private HomeAdsActivity start(String type, String url) throws Exception {
        BackendServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAdsActivity.class)
                .putExtra("ads_img", "files/ad.png").putExtra("ads_url", url).putExtra("ads_time", "3")
                .putExtra("ads_type", type).putExtra("ads_title", "新版本");
        return Robolectric.buildActivity(HomeAdsActivity.class, intent).setup().get();
    }

    @Test
    public void countsDownAndFinishesOk() throws Exception {
        HomeAdsActivity activity = start("1", APK);
        TextView skip = (TextView) activity.findViewById(R.id.ads_tv);

        // Each one-second idleFor runs only the delayed ticks due by then, so the label goes from
        // 3 to 2 after the first second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过: 2", skip.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tl_title).getVisibility());
        assertFalse(activity.isFinishing());
        // After the second tick the label reads 1 and the activity is already finishing with
        // RESULT_OK, so it never waits for a 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过: 1", skip.getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void skipFinishesAndImageClickOpensTheAdByType() throws Exception {
        HomeAdsActivity activity = start("1", APK);
        // A click on the skip label finishes at once with RESULT_OK, without waiting for the
        // countdown.
        activity.findViewById(R.id.ads_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Application app = RuntimeEnvironment.getApplication();
        // Type "0" starts a service rather than an activity, so the intent is read from the
        // application shadow.
        start("0", APK).findViewById(R.id.ads_iv).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(APK, download.getStringExtra("download_url"));
        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers one start command. The install activity comes later, off this call, hence the
        // polling.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's content URI must open to a stream with as many bytes available as
        // the backend's stub apk file has.
        assertEquals(new File("stubs/backend/data/files/sina-8.apk").length(), app.getContentResolver().openInputStream(install.getData()).available());

        // Type "1" with a page url opens BrowserActivity with the url and the title extra, and
        // finishes the ad screen.
        activity = start("1", "http://app.example/index.php/Ad/show");
        activity.findViewById(R.id.ads_iv).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/index.php/Ad/show", page.getStringExtra("url"));
        assertEquals("新版本", page.getStringExtra("title"));
        assertTrue(activity.isFinishing());

        // Type "2" sends the same url out as a browsable ACTION_VIEW intent instead of to
        // BrowserActivity.
        activity = start("2", "http://app.example/index.php/Ad/show");
        activity.findViewById(R.id.ads_iv).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/index.php/Ad/show", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}

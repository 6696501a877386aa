/*
 * Tests PushService as started by a TIME_TICK broadcast to MainActivity's receiver, counting polls
 * of news_push_new.php in BackendServer's log. tick() sends the tick, builds the started service
 * from its intent, runs one start command and waits for it to stop itself. The tests check that a
 * new push becomes notification 1101 only once, what tapping it opens, that a failed or unreadable
 * poll still ends the service without a notification, and that no service starts without a stored
 * uid.
 */
package com.norbelia.sina.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norbelia.sina.activity.MainActivity;
import com.norbelia.sina.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import java.io.IOException;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.asked;
import static com.norbelia.sina.frame.TaskFragmentTest.network;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // A TIME_TICK to the launcher's receiver starts PushService; run it as the system would, until it stops itself
    private void tick(MainActivity activity) throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        until(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric records the start but does not run the service, so it is built from the
        // recorded intent and given one start command with startId 1.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isStoppedBySelf()); // so the next tick polls again
    }

    private static int pushRequests(BackendServer server) {
        // The trailing space matches the "host/path " form of log entries.
        return asked(server.requests(), "api.newsapp.example/news_push_new.php ");
    }

    @Test
    public void tickPostsANewPushOnceAndItsTapOpensTheShareLink() throws Exception {
        BackendServer server = BackendServer.start();
        PrefHelper.putString(app, "uid", "1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Baseline count, so only polls caused by this test's ticks are compared.
        int asked = pushRequests(server);
        tick(activity);

        assertEquals(asked + 1, pushRequests(server));
        Notification n = shadowOf(manager).getNotification(1101);
        assertEquals("手机续航小技巧", shadowOf(n).getContentTitle());
        assertEquals("今日推荐: 手机续航小技巧", shadowOf(n).getContentText());
        // The tap's data URI carries the share scheme, the target activity as its last path
        // segment, and the article link as its url parameter.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Uri link = tap.getData();
        assertEquals("share", link.getScheme());
        assertEquals("com.norbelia.sina.activity.BrowserActivity", link.getLastPathSegment());
        assertEquals("http://app.articles.example/index.php/Article/show/id/13", link.getQueryParameter("url"));
        // Resolving the tap intent proves that MainActivity declares the filter that receives this
        // share URI.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // With the first notification cleared, the second tick still polls (asked + 2) but posts
        // nothing, so the same push is shown once.
        manager.cancelAll();
        tick(activity);
        assertEquals(asked + 2, pushRequests(server));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aFailedOrUnreadablePollStillStopsTheService() throws Throwable {
        BackendServer.start();
        PrefHelper.putString(app, "uid", "1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A network failure, then a body that is not the expected response; each runs in its own
        // network call, and each tick must still end in stopSelf.
        for (Object answer : new Object[]{new IOException("offline"), "<html>502 Bad Gateway</html>"}) {
            network("news_push_new", answer, () -> tick(activity));
        }
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tickWithoutUidAsksNothing() throws Exception {
        BackendServer.start();
        // No uid is stored in this test's fresh application, so the tick must start no service.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        // Gives any start from a background thread time to happen before asserting that none did.
        Thread.sleep(100);
        assertNull(shadowOf(app).getNextStartedService());
    }
}

/*
 * Tests the my page's home popup and its QQ group call inside the launcher. Before each test,
 * Glide is cleared, the backend is started, uid "1001" is stored and MainActivity is opened.
 * popupAtStart polls the shown dialogs for the one whose ad image has loaded. A click on that
 * image opens the article in BrowserActivity, the close button only dismisses it, and type "3"
 * switches the pager tab and broadcasts the url. restart swaps in a fresh activity to get a new
 * popup.
 */
package com.norbelia.sina.frame;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.activity.MainActivity;
import com.norbelia.sina.http.HomePageResult;
import com.norbelia.sina.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.call;
import static com.norbelia.sina.frame.TaskFragmentTest.leave;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        // an earlier test's Glide load whose answer the looper reset dropped would hold this image forever
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        BackendServer.start();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.main_pager);
    }

    @After
    public void finish() {
        leave(activity);
    }

    // the launcher keeps every page, so the my page asks for the home popup at the start (the update dialog may come first or last)
    private Dialog popupAtStart() throws Exception {
        final Dialog[] popup = new Dialog[1];
        // Each pass scans every shown dialog and keeps the last one that is showing with a loaded
        // ad image. The update dialog has no such image view and is skipped.
        until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                ImageView image = (ImageView) dialog.findViewById(R.id.dialog_imgurl);
                if (dialog.isShowing() && image != null && image.getDrawable() != null) {
                    popup[0] = dialog;
                }
            }
            return popup[0] != null;
        });
        return popup[0];
    }

    /**
     * The old activity is left before the new one is built, so only one launcher is live at a
     * time.
     */
    private void restart() {
        leave(activity);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.main_pager);
    }

    @Test
    public void popupShowsTheAdImageAndItsClickOpensTheArticle() throws Exception {
        Dialog popup = popupAtStart();
        assertTrue(popup.isShowing());
        ImageView image = (ImageView) popup.findViewById(R.id.dialog_imgurl);
        // A GlideBitmapDrawable shows the image was filled in by Glide's load.
        assertTrue(image.getDrawable() instanceof GlideBitmapDrawable);

        image.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://app.articles.example/index.php/Article/show/id/1", started.getStringExtra("url"));
        assertEquals("城市夜跑路线开放", started.getStringExtra("title"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupCloseDismissesAndTypeThreeSwitchesTabWithItsUrl() throws Exception {
        Dialog popup = popupAtStart();
        popup.findViewById(R.id.dialog_close).performClick();
        assertFalse(popup.isShowing());
        // Close starts nothing and leaves the pager on page 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, pager.getCurrentItem());

        restart();
        popup = popupAtStart();
        // Position 2 is MyFragment in the pager order, and instantiateItem returns the existing
        // instance.
        MyFragment my = (MyFragment) pager.getAdapter().instantiateItem(pager, 2);
        // These fields are changed after the popup is shown, so the click must read the data at
        // click time, not at show time.
        HomePageResult.DataBean data = my.homePageResult.getData();
        data.type = "3";
        data.tabIndex = "1";
        data.url = "index.php/Task/invite";
        popup.findViewById(R.id.dialog_imgurl).performClick();
        // The tab switch travels as a broadcast on the main looper, so the looper is idled before
        // the page check.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast carries the relative url exactly as it was set.
        assertEquals("index.php/Task/invite", sent.get(sent.size() - 1).getStringExtra("url"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void addQqGroupOpensTheGroupLinkAndRefusalsShowTheirInfo() throws Exception {
        popupAtStart();
        call(activity, R.id.wv_my, "addQQGroup");
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dk7Qa2mGroupKey"));

        // With the uid empty, the same call has to refuse with a login toast instead of opening
        // the group.
        PrefHelper.putString(activity, "uid", "");
        call(activity, R.id.wv_my, "addQQGroup");
        // Exactly one toast so far means the refusal, not some other message.
        until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // After a restart with the uid still empty, a second login toast appears with no call
        // made, and no activity is started.
        restart();
        until(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

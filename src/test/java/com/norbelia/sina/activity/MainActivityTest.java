/*
 * Tests for the launcher activity against the local backend, with uid "1001" stored. They check
 * the five pager pages, the tabs and list filled from the category and article answers, and a tab
 * broadcast that switches page and loads a url. open is kept out of @Before so that the shared
 * network helper can wrap it. That helper holds the named requests unanswered while the activity
 * opens, and held answers them later by hand. This lets a test fix the order of the answers and
 * the point in the activity's life when they arrive. @After destroys any open controller and
 * resets the static update flag.
 */
package com.norbelia.sina.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.frame.HelperFragment;
import com.norbelia.sina.frame.MoneyFragment;
import com.norbelia.sina.frame.MyFragment;
import com.norbelia.sina.frame.PakageFragment;
import com.norbelia.sina.frame.PakageFragmentTest;
import com.norbelia.sina.frame.TaskFragment;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.held;
import static com.norbelia.sina.frame.TaskFragmentTest.network;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stays null when a test destroys the activity itself, so stop does not destroy it a second
     * time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        BackendServer.start();
        // The uid is stored before any activity starts; the money page appends it as "/uid/1001"
        // to the url it loads.
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.main_pager);
    }

    // the pages leave the static EventBus with the activity
    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        // The flag is static, so without this reset it would carry over into later tests.
        AppState.updateIgnored = false;
    }

    @Test
    public void startShowsFivePagesCategoriesAndFirstArticlePage() throws Exception {
        open();
        Class<?>[] pages = {PakageFragment.class, TaskFragment.class, MyFragment.class, MoneyFragment.class, HelperFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // instantiateItem returns the adapter's fragment at each position, which fixes the
            // page order at Pakage, Task, My, Money, Helper.
            assertEquals(pages[i], pager.getAdapter().instantiateItem(pager, i).getClass());
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.list_tab);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_list);
        // Categories and articles arrive asynchronously, so the test polls until both the tabs and
        // the list have content.
        until(() -> tabs.getTabCount() > 0 && list.getAdapter().getItemCount() > 0);

        assertEquals(4, tabs.getTabCount());
        assertEquals("热门推荐", tabs.getTabAt(0).getText());
        assertEquals("社会", tabs.getTabAt(1).getText());
        assertEquals(10, list.getAdapter().getItemCount());
        // The RecyclerView only creates its row views after a measure and a layout, so the first
        // two rows exist only after this exact 1080 by 1920 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("城市夜跑路线开放", ((TextView) list.getChildAt(0).findViewById(R.id.content_list_title)).getText().toString());
        assertEquals("社区食堂新菜上线", ((TextView) list.getChildAt(1).findViewById(R.id.content_list_title)).getText().toString());
    }

    // the update answer may come first: its cancel leaves the tabs to the categories' answer
    @Test
    public void updateCancelBeforeTheCategoriesArriveSetsTheTabsUpWhenTheyCome() throws Throwable {
        // Only the category request is held while the activity opens, so the update answer arrives
        // and can be cancelled first.
        network("article_category", null, this::open);
        Dialog[] update = new Dialog[1];
        // A one-element array lets the lambda hand back the dialog it found.
        until(() -> (update[0] = PakageFragmentTest.updateDialog()) != null);
        update[0].findViewById(R.id.draft_cancel).performClick();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.list_tab);
        // Cancelling the update does not build the tabs by itself; they stay at 0 while the
        // category answer is held.
        assertEquals(0, tabs.getTabCount());

        // Wraps the stub category file in a status 200 envelope. The tabs are checked right after
        // onSuccess with no idling, so they are built inside that call.
        held.get("http://api.service.example/article_category.php").onSuccess("{\"status\":200,\"info\":\"成功\",\"data\":"
                + new String(Files.readAllBytes(Paths.get("stubs/backend/data/categories.json")), "UTF-8") + "}");
        assertEquals(4, tabs.getTabCount());
    }

    // answers that come after the launcher is left have no screen to show a dialog on
    @Test
    public void answersAfterTheLauncherIsLeftShowNothing() throws Throwable {
        // Holds both the notification and the edition-check requests, then tears the activity down
        // before either is answered.
        network("notification|check_edition", null, this::open);
        controller.pause().stop().destroy();
        controller = null;
        // The count of dialogs shown so far is the baseline; the two late answers must not add to
        // it.
        int shown = ShadowDialog.getShownDialogs().size();
        held.get("http://app.example/api/system.php?a=notification").onSuccess(
                "{\"code\":200,\"info\":\"成功\",\"data\":{\"status\":\"1\",\"imgurl\":\"files/ad.png\",\"type\":\"1\"}}");
        held.get("http://api.service.example/check_edition.php").onSuccess(
                "{\"status\":200,\"info\":\"发现新版本 8\",\"is_update\":1,\"mustdownload\":0,\"linkurl\":\"http://app.example/files/sina-8.apk\"}");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabBroadcastShowsThatPageAndLoadsTheGivenUrlOnce() {
        open();
        String url = "http://app.example/index.php/Money/record";
        // The position travels as the string "3".
        activity.sendBroadcast(new Intent("com.norbelia.mychangetab").putExtra("position", "3").putExtra("url", url));
        // The broadcast is delivered on the main looper, so it must be idled before the checks.
        shadowOf(getMainLooper()).idle();

        assertEquals(3, pager.getCurrentItem());
        assertEquals(url + "/uid/1001", shadowOf((WebView) activity.findViewById(R.id.wv_money)).getLastLoadedUrl());
        // After that single load, encashUrl is expected to be back at the ENCASH_URL constant.
        assertEquals(AppState.ENCASH_URL, AppState.encashUrl);
    }
}

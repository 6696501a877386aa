/*
 * Robolectric tests that drive the first page of MainActivity against BackendServer and inspect
 * the requests it logs. Each test begins from start(), which stores uid 1001, builds the activity,
 * and waits until either a toast appears or the tabs, the update dialog and a first article page
 * are all present. Helpers reach RecyclerView rows by position, simulate a vertical finger drag on
 * the swipe layout, and pick entries from the add_more popup. assertOpens checks every extra of
 * the intent that opens an article. Polling and network interception come from TaskFragmentTest.
 */
package com.norbelia.sina.frame;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.activity.DownloadActivity;
import com.norbelia.sina.activity.MainActivity;
import com.norbelia.sina.update.DownloadService;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.network;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Page 0 of the launcher: categories, paging, opening an article and the update check, against the stand-in server
@RunWith(RobolectricTestRunner.class)
public class PakageFragmentTest {
    /**
     * Prefix of the article links the intents carry. assertOpens appends show/, share/ or read/,
     * then "id/" and the id, so id 2 gives ARTICLES + "show/id/2".
     */
    private static final String ARTICLES = "http://app.articles.example/index.php/Article/";
    private List<String> requests;
    private MainActivity activity;
    private TabLayout tabs;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // The server log is read once per test. Later assertions use its size or its last entry to
        // see which request the app sent.
        requests = BackendServer.start().requests();
        // Stored before the activity is built, because building it already starts the page's
        // requests.
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = (TabLayout) activity.findViewById(R.id.list_tab);
        list = (RecyclerView) activity.findViewById(R.id.content_list);
        // until gives up quietly after about 5 s. It stops early either on a toast (the
        // refused-sign case, where no tabs arrive) or when tabs, the update dialog and a non-empty
        // list are all present. && binds tighter than ||.
        until(() -> ShadowToast.getLatestToast() != null || tabs.getTabCount() > 0 && updateDialog() != null && count() > 0);
    }

    @After
    public void reset() {
        // The flag is static and outlives the test. The cancel test sets it, and left true it
        // would keep later activities from showing the update dialog that start() waits for.
        AppState.updateIgnored = false;
    }

    /**
     * Scans every dialog Robolectric recorded as shown, not only the latest. It returns the one
     * still showing that has a draft_ok button, or null once that dialog is dismissed or if it
     * never appeared.
     */
    public static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.draft_ok) != null) {
                return dialog;
            }
        }
        return null;
    }

    private int count() {
        // Counts adapter items, not laid-out views, so rows beyond the screen are included.
        return list.getAdapter().getItemCount();
    }

    private View item(int position) {
        // A RecyclerView binds holders only for rows near the visible window. Scrolling there and
        // draining the looper lets layout run, so the holder lookup finds the row; item(9) also
        // leaves the list at its end for an upward drag.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) item(position).findViewById(R.id.content_list_title)).getText().toString();
    }

    // A finger drag on swipe_refresh: up past the list's end (BOTTOM) or down from its top (TOP)
    private void drag(float fromY, float toY) throws Exception {
        ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_refresh);
        // All events share the down time t. Ten moves spread the distance evenly, 10 ms apart:
        // drag(350, 50) moves y to 320, 290, … 50, and the up comes at t+120.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        // The spinner tells the end of its animation from the draw pass, which Robolectric does not run
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is not public on View, hence the reflection; it is run on child 1 of
        // swipe_refresh.
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
    }

    private void pickFromPopup(int position) {
        activity.findViewById(R.id.add_more).performClick();
        // The shadow application keeps the latest popup window, whose content is the ListView of
        // choices. performItemClick with a null view passes the position as both position and id.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, position, position);
    }

    /**
     * Checks the BrowserActivity intent field by field: the id travels as a string, desc is the
     * title plus a full-width period, and both articles checked share one thumb path.
     */
    private static void assertOpens(Intent intent, int id, String title, String price) {
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id + "", intent.getStringExtra("id"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(title + "。", intent.getStringExtra("desc"));
        assertEquals(price, intent.getStringExtra("price"));
        assertEquals("files/thumb1.png", intent.getStringExtra("imgurl"));
        assertEquals(ARTICLES + "show/id/" + id, intent.getStringExtra("url"));
        assertEquals(ARTICLES + "share/id/" + id, intent.getStringExtra("shareurl"));
        assertEquals(ARTICLES + "read/id/" + id, intent.getStringExtra("url1"));
        assertEquals("0", intent.getStringExtra("tab_index"));
    }

    @Test
    public void categoryTabAndPopupItemLoadThatCategory() throws Exception {
        // Tab 2 and popup entry 3 load different categories, told apart by their counts (6 and 5)
        // and their first titles.
        tabs.getTabAt(2).select();
        until(() -> count() == 6);
        assertEquals("手机续航小技巧", title(0));

        pickFromPopup(3);
        until(() -> count() == 5);
        assertEquals("春季养生食谱", title(0));
    }

    @Test
    public void dragAtTheEndAppendsTheNextPageAndAtTheTopReloadsPageOne() throws Exception {
        // Row 9 is the last of page one's 10 rows, so the upward drag happens at the list's end.
        // Page two appends 10 more, making index 10 page two's first row.
        item(9);
        drag(350, 50);
        until(() -> count() == 20);
        assertEquals("河道清淤完工", title(10));

        // At the top, a downward drag reloads page one and replaces the list rather than
        // appending, so the count drops from 20 to 10.
        item(0);
        drag(50, 350);
        until(() -> count() == 10);
        assertEquals("城市夜跑路线开放", title(0));
    }

    // a page that fails stops the spinner, and the next drag asks that page again
    @Test
    public void aFailedPageStopsTheSpinnerAndIsAskedAgain() throws Throwable {
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        item(9);
        // While the step runs, every post whose URL contains article_list fails with this
        // IOException; other requests still reach the server.
        network("article_list", new IOException("offline"), () -> {
            drag(350, 50);
            until(() -> !swipe.isRefreshing());
            // until does not fail on time-out, so this assertion is what catches a spinner that
            // keeps turning.
            assertFalse(swipe.isRefreshing());
        });
        // The real manager is back after network returns. The logged request still asks page=2, so
        // the failed page did not advance the page counter.
        drag(350, 50);
        until(() -> count() == 20);
        assertTrue(requests.get(requests.size() - 1).contains("cid=0, page=2,"));
    }

    @Test
    public void clickAndLongClickOpenTheArticle() {
        // In this data, position 1 holds article id 2 (price 7) and position 2 holds id 3 (price
        // 5).
        item(1).performClick();
        assertOpens(shadowOf(activity).getNextStartedActivity(), 2, "社区食堂新菜上线", "7");

        item(2).performLongClick();
        assertOpens(shadowOf(activity).getNextStartedActivity(), 3, "地铁新线试运行", "5");
    }

    @Test
    public void updateOkDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        Dialog dialog = updateDialog();
        assertEquals("发现新版本 8\n修复已知问题", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // OK stores the apk URL under APKURL and starts DownloadActivity, whose intent is read on
        // the next line.
        dialog.findViewById(R.id.draft_ok).performClick();
        assertEquals("http://app.example/files/sina-8.apk", PrefHelper.getString(activity, "APKURL"));

        // Robolectric records starts but does not run them. Both components are therefore built
        // from their recorded intents, and the service gets one start command with startId 1.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Robolectric.buildService(DownloadService.class, shadowOf(download).getNextStartedService()).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The installer is started from the application context, so it is polled on the
        // application's shadow. The array cell lets the lambda keep the intent it found.
        until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file handed to the installer must match, byte for byte, the apk the server serves
        // from its data folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/files/sina-8.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    // Cancel also sets the tabs up again: each tab must still give its own category
    @Test
    public void updateCancelIgnoresTheUpdateAndChecksNoMore() throws Exception {
        updateDialog().findViewById(R.id.draft_cancel).performClick();
        assertTrue(AppState.updateIgnored);
        // Selecting tab 3 must then add exactly one request (its article page), so no new update
        // check is sent.
        int asked = requests.size();

        tabs.getTabAt(3).select();
        until(() -> count() == 5);
        assertEquals("春季养生食谱", title(0));
        assertEquals(1, requests.size() - asked);
        assertNull(updateDialog());
    }

    // 科技 has 6 articles: a drag at its end asks page 2, which is empty; a category picked next starts at page 1
    @Test
    public void pastTheLastPageNothingIsAddedAndAPickedCategoryStartsAtPageOne() throws Exception {
        tabs.getTabAt(2).select();
        until(() -> count() == 6);
        item(5);
        drag(350, 50);
        // An empty page changes no count, so the wait is on the spinner stopping instead.
        until(() -> !((SwipyRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        // Log entries read "host/path {key=value, …}", so this fragment matches category 2's
        // second page.
        assertTrue(requests.get(requests.size() - 1).contains("cid=2, page=2,"));
        assertEquals(6, count());

        pickFromPopup(3);
        until(() -> count() == 5);
        // After page 2 of cid 2, the popup's category asks page=1, so the page counter restarts
        // for each category.
        assertTrue(requests.get(requests.size() - 1).contains("cid=3, page=1,"));
        assertEquals("春季养生食谱", title(0));
    }

    // On a Turkish phone the app's toUpperCase() turns "user_id" into "USER_İD", so the server refuses the sign
    @Test
    @Config(qualifiers = "tr")
    public void aRefusedSignShowsTheServersInfo() throws Exception {
        // the categories, the first article page and the my page's popup each show it
        until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        // The refused requests leave nothing to show: no articles, no tabs and no update dialog.
        assertEquals(0, count());
        assertEquals(0, tabs.getTabCount());
        assertNull(updateDialog());
    }
}

/*
 * Tests the base fragment's share dialog and tab icons inside the launcher, with the backend
 * recording every request line. share is called through the shoutu web page with the call helper,
 * and its dialog offers four targets. WeChat and QQ answer with an install toast while QQ is not
 * installed. After QQ is installed, each QQ or Qzone share starts a QQ intent and sends exactly
 * one report. leave tears the activity down after each test.
 */
package com.norbelia.sina.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.MainActivity;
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

import java.util.List;

import backend.BackendServer;

import static com.norbelia.sina.frame.TaskFragmentTest.asked;
import static com.norbelia.sina.frame.TaskFragmentTest.call;
import static com.norbelia.sina.frame.TaskFragmentTest.leave;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /**
     * The trailing space is part of the text searched for in the recorded request lines.
     */
    private static final String SHARE_REPORT = "api.appserver.example/share_shoutu.php ";
    private MainActivity activity;
    private List<String> requests;

    @Before
    public void start() throws Exception {
        // requests is the backend's live log, so its last entry is always the newest request.
        requests = BackendServer.start().requests();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void finish() {
        leave(activity);
    }

    /**
     * Clicks one target and waits until the newest request carries the expected report fields. The
     * assertion repeats the check with that request as its message, so a failure shows what was
     * actually sent.
     */
    private void shareAndReport(Dialog dialog, int item, final String report) throws Exception {
        dialog.findViewById(item).performClick();
        until(() -> requests.get(requests.size() - 1).contains(report));
        assertTrue(requests.get(requests.size() - 1), requests.get(requests.size() - 1).contains(report));
    }

    @Test
    public void articleShareOffersEveryAppAndReportsQqAndQzoneShares() throws Exception {
        // The second argument, "今日要闻", comes back later as the subject of the QQ intent.
        call(activity, R.id.wv_shoutu, "share", "", "今日要闻", "好文分享", "http://app.example/files/ad.png",
                "http://app.articles.example/index.php/Article/share/id/1", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int item : new int[]{R.id.share_select1, R.id.share_select2, R.id.share_select3, R.id.share_select4}) {
            assertEquals(View.VISIBLE, dialog.findViewById(item).getVisibility());
        }
        // No packages are installed yet, so both the WeChat and QQ targets only show their install
        // toast.
        dialog.findViewById(R.id.share_select1).performClick();
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.share_select3).performClick();
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());

        // Installing a package named com.tencent.mobileqq is enough to make the QQ and Qzone
        // targets act.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // Reports already logged are counted first, so only the ones from this test are compared.
        int reports = asked(requests, SHARE_REPORT);
        // QQ reports as source=2 and Qzone as source=3, both with type=1 and the stored uid.
        shareAndReport(dialog, R.id.share_select3, "source=2, type=1, user_id=1001}");
        Intent toQq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("今日要闻", toQq.getStringExtra(Intent.EXTRA_SUBJECT));
        shareAndReport(dialog, R.id.share_select4, "source=3, type=1, user_id=1001}");
        Thread.sleep(200); // a second report of either share would be in by now
        // Two new reports means exactly one for each share.
        assertEquals(2, asked(requests, SHARE_REPORT) - reports);
    }

    @Test
    public void tabIconsOpenTheQqGroupAndGoBack() throws Exception {
        WebView page = (WebView) activity.findViewById(R.id.wv_shoutu);
        // The tab icons live in the web page's parent view, not in the page itself.
        View tab = (View) page.getParent();
        tab.findViewById(R.id.qq_group).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dk7Qa2mGroupKey"));

        // With a back history present, the back icon must call goBack on the page exactly once.
        shadowOf(page).setCanGoBack(true);
        tab.findViewById(R.id.back_iv).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }
}

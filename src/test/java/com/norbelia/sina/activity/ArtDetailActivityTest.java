/*
 * Opens ArtDetailActivity for article 3 with uid 1001 stored. Through the Robolectric WebView
 * shadow it checks the read page that loads, how the chrome client answers the page's title and
 * alert, and the intent the share button sends. It also checks the share fields and the back
 * action that the page's script bridge drives. The @After step clears the AppState share fields so
 * a later test does not see values left by this one.
 */
package com.norbelia.sina.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.norbelia.sina.frame.TaskFragmentTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtDetailActivityTest {
    /**
     * Kept without a scheme so the same path can be asserted both as the https address the WebView
     * loads and as the http address the share intent carries.
     */
    private static final String READ_PAGE = "://app.articles.example/index.php/Article/read/id/3/uid/1001";
    private static final String ARTICLE_SHARE = "http://app.articles.example/index.php/Article/share/id/3";
    private ArtDetailActivity activity;
    private WebView webView;

    @Before
    public void open() {
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtDetailActivity.class).putExtra("id", "3");
        activity = Robolectric.buildActivity(ArtDetailActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.wv_artdetail);
    }

    @After
    public void resetShareInfo() {
        // The chained assignments reset the six share fields that the bridge test writes.
        AppState.shareArticleId = AppState.shareTitle = AppState.shareDescription = null;
        AppState.shareFriendText = AppState.shareUrl = AppState.shareImgUrl = null;
    }

    @Test
    public void detailLoadsTheReadPageShowsItsTitleAndSharesItsUrl() {
        assertEquals("https" + READ_PAGE, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "地铁新线试运行");
        JsResult alert = new JsResult(result -> { });
        // onJsAlert returning true means the client handled the alert itself, so the WebView shows
        // no dialog of its own.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https" + READ_PAGE, "已收藏", alert));
        assertTrue(alert.getResult()); // the page's script goes on
        assertEquals("地铁新线试运行", ((TextView) activity.findViewById(R.id.tv_detail)).getText().toString());

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.tv_detail).getParent();
        // The last child of the title's parent bar is taken as the share button, so adding a view
        // after it in the layout would change what gets clicked.
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the toShare button
        // getNextStartedActivityForResult removes the recorded start, so later checks see only
        // newer intents.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sharehelp.action", sent.intent.getAction());
        assertEquals("http" + READ_PAGE, sent.intent.getStringExtra("data"));
        assertEquals(1001, sent.requestCode);
    }

    @Test
    public void pageShareStoresTheShareInfoAndToBackFinishes() throws Exception {
        // The arguments follow the bridge's share order: article id, title, description, friend
        // text, share URL and image URL, which the assertions below read back in the same order.
        call(activity, R.id.wv_artdetail, "share", "3", "地铁新线试运行", "地铁新线试运行。", "邀请你阅读", ARTICLE_SHARE, "http://app.example/files/thumb1.png");
        assertEquals("3", AppState.shareArticleId);
        assertEquals("地铁新线试运行", AppState.shareTitle);
        assertEquals("地铁新线试运行。", AppState.shareDescription);
        assertEquals("邀请你阅读", AppState.shareFriendText);
        assertEquals(ARTICLE_SHARE, AppState.shareUrl);
        assertEquals("http://app.example/files/thumb1.png", AppState.shareImgUrl);

        // toBack takes no arguments and ends the screen; isFinishing observes that without waiting
        // for destroy.
        call(activity, R.id.wv_artdetail, "toBack");
        assertTrue(activity.isFinishing());
    }
}

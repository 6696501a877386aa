/*
 * Drives BrowserActivity under Robolectric against BackendServer. Each test stores uid 1001,
 * registers minimal package entries for the share apps it needs, and opens article 3 with the
 * extras the list passes. It then checks the intents each share option starts, the share reports
 * the server logs, the toasts, the page's script bridge and the file chooser callbacks.
 * requestsBefore marks where this test's requests begin in the server log, so requests logged
 * before the test started cannot satisfy a check. The @After step destroys the activity and resets
 * the share state.
 */
package com.norbelia.sina.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.call;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Common prefix for the show, share and read addresses used as extras and in expected texts.
     */
    private static final String ARTICLE = "http://app.articles.example/index.php/Article/";
    private BackendServer server;
    /**
     * Size of the server's request log at setup; reported only searches the entries after this
     * index.
     */
    private int requestsBefore;
    private ActivityController<BrowserActivity> controller;

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        requestsBefore = server.requests().size();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        // Resets the share strings by chained assignment, and the thumbnail separately because it
        // is a Bitmap.
        AppState.shareSource = AppState.shareType = AppState.shareArticleId = AppState.shareTitle = null;
        AppState.shareDescription = AppState.shareFriendText = AppState.shareUrl = null;
        AppState.shareThumb = null;
    }

    // Article 3 as the list hands it on (PakageFragment.onItemClick)
    private BrowserActivity open(String... installed) throws Exception {
        // Each name becomes a minimal PackageInfo in the shadow package manager, so the activity's
        // installed-app checks see exactly these packages; open() with no names models a device
        // with neither app.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            if ("com.tencent.mm".equals(pkg)) { // WeChat's own signature, which the WeChat SDK checks before sending
                // The expected signature string is read by reflection from the SDK's private
                // static field, so the test never copies the value itself.
                Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
                signature.setAccessible(true);
                info.signatures = new Signature[]{new Signature((String) signature.get(null))};
            }
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // The extras give title, price 5, cid 0, tab 0, id 3, a description, a relative image
        // path, and the share and read addresses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", ARTICLE + "show/id/3").putExtra("title", "地铁新线试运行").putExtra("price", "5")
                .putExtra("cid", "0").putExtra("tab_index", "0").putExtra("id", "3").putExtra("desc", "地铁新线试运行。")
                .putExtra("imgurl", "files/thumb1.png").putExtra("shareurl", ARTICLE + "share/id/3").putExtra("url1", ARTICLE + "read/id/3");
        // setup runs create, start, postCreate, resume and visible, so views and listeners exist
        // when open returns.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        return controller.get();
    }

    private void choose(BrowserActivity activity, int option) {
        // Opens the share dialog, then clicks the option view with the given id, such as
        // share_select1, in the newest dialog.
        activity.findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    // The share report for that article and source, once the server has it
    private boolean reported(String source) throws Exception {
        return reported("3", source);
    }

    private boolean reported(String articleId, String source) throws Exception {
        // For example, reported("1") matches a logged share report whose parameters start with
        // article_id=3 and end with source=1, user_id=1001, so the order of parameters in the
        // logged string matters.
        Callable<Boolean> sent = () -> server.requests().subList(requestsBefore, server.requests().size()).stream()
                .anyMatch(request -> request.startsWith("api.appserver.example/share.php {article_id=" + articleId + ", ")
                        && request.endsWith("source=" + source + ", user_id=1001}"));
        // The condition is evaluated once more after until returns, and that value is what the
        // test asserts.
        until(sent);
        return sent.call();
    }

    @Test
    public void articleScreenShowsTitleAndReward() {
        // Built directly rather than through open(), so no package is registered and controller
        // stays null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "http://app.example/index.php/Article/show/id/3")
                .putExtra("title", "今日要闻")
                .putExtra("price", "5")
                .putExtra("tab_index", "0");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertEquals("今日要闻", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // The reward line carries the price extra, 5, inside its fixed label.
        assertEquals("每好友阅读 +5", ((TextView) activity.findViewById(R.id.share_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
    }

    @Test
    public void weChatShareSendsTheSdkRequestWithA99PixelThumbnailAndReportsIt() throws Exception {
        // With both WeChat and QQ present, the WeChat option goes through the SDK request, unlike
        // the WeChat-only case in the next test.
        BrowserActivity activity = open("com.tencent.mm", "com.tencent.mobileqq");
        choose(activity, R.id.share_select1);

        assertTrue(reported("1"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The SDK delivers the request as an intent to WeChat's entry activity, with the scene,
        // title and thumbnail bytes as extras.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("地铁新线试运行", sent.getStringExtra("_wxobject_title"));
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail is decoded before checking, so the test pins its size of 99 by 99 pixels
        // rather than its exact bytes.
        assertEquals(99, bitmap.getWidth());
        assertEquals(99, bitmap.getHeight());
    }

    @Test
    public void weChatOrMomentsWithoutAnotherShareAppGoToWeChatsScreensAndReportOnReturn() throws Exception {
        BrowserActivity activity = open("com.tencent.mm");
        choose(activity, R.id.share_select1);
        // With only WeChat present, the friends option starts WeChat's own share screen for a
        // result, with the title and share address as text; the report is checked only after
        // receiveResult returns RESULT_OK.
        Intent friends = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friends.getComponent().getClassName());
        assertEquals("地铁新线试运行\n" + ARTICLE + "share/id/3", friends.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(friends, Activity.RESULT_OK, null);
        assertTrue(reported("1"));

        choose(activity, R.id.share_select2);
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent timeline = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals("image/*", timeline.getType());
        shadowOf(activity).receiveResult(timeline, Activity.RESULT_OK, null);
        // Option 2 reports as source 4, while option 1 reported as source 1.
        assertTrue(reported("4"));
    }

    @Test
    public void qqAndQzoneShareThroughTheShareSdkAndReportEach() throws Exception {
        BrowserActivity activity = open("com.tencent.mobileqq");
        // QQ gets a plain intent aimed at its package, carrying the description and the read
        // address, whereas WeChat got the title and the share address.
        choose(activity, R.id.share_select3);
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("地铁新线试运行。\n" + ARTICLE + "read/id/3", qq.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(reported("2"));
        assertEquals("QQ分享成功了!", ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.share_select4);
        // Option 4 reports as source 3 and option 3 as source 2, and each success shows its own
        // toast.
        assertTrue(reported("3"));
        assertEquals("QQ空间分享成功了!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingWeChatOrQqShowsItsToastAndSharesNothing() throws Exception {
        // With nothing installed, each option only shows a toast, and the final null shows that
        // neither choice started an activity.
        BrowserActivity activity = open();
        choose(activity, R.id.share_select1);
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.share_select3);
        assertEquals("请安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageBridgeOpensDetailOrAnotherPageAndSharesThePagesArticle() throws Exception {
        BrowserActivity activity = open("com.tencent.mobileqq");
        // artDetail with "7" is expected to start ArtDetailActivity with id 7.
        call(activity, R.id.webView, "artDetail", "7");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id"));

        // The bridge's share order here differs from ArtDetailActivity's: id, title, description,
        // image path, share address, read address.
        call(activity, R.id.webView, "share", "5", "图书馆延长开放", "图书馆延长开放。", "files/thumb1.png", ARTICLE + "share/id/5", ARTICLE + "read/id/5");
        // The bridge opens the same share dialog, so picking QQ sends the page's article 5 instead
        // of the screen's article 3, and the report carries article_id 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_select3).performClick();
        assertEquals("图书馆延长开放。\n" + ARTICLE + "read/id/5", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(reported("5", "2"));

        call(activity, R.id.webView, "openWebH5", "http://app.example/index.php/Lottery/rule", "规则");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/index.php/Lottery/rule", page.getStringExtra("url"));
        assertEquals("规则", page.getStringExtra("title"));
        // openWebH5 hands the address and title to a new BrowserActivity and finishes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBridgeSwitchesTheLaunchersTabAndWebFinishReloadsTheTaskPage() throws Exception {
        // A live MainActivity is needed so that its tab receiver and task page can react to this
        // screen's bridge calls; it is destroyed at the end so its receivers are unregistered.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WebView taskPage = (WebView) main.get().findViewById(R.id.wv_shoutu);
        // Loading a blank page first means the last loaded URL checked later can only come from
        // the reload that webFinish triggers.
        taskPage.loadUrl("about:blank");
        BrowserActivity activity = open();

        // An empty url only switches the page, so MainActivity's receiver moves the pager to 3 and
        // leaves the AppState addresses alone.
        call(activity, R.id.webView, "changeTab", "3", "");
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // pager is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.get().findViewById(R.id.main_pager)).getCurrentItem());

        call(activity, R.id.webView, "webFinish");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected reload address is the task page constant with /uid/1001 appended, 1001
        // being the uid stored in setup.
        assertEquals(AppState.TASK_PAGE_URL + "/uid/1001", shadowOf(taskPage).getLastLoadedUrl());
        main.destroy();
    }

    @Test
    public void fileChooserHandsThePickedFileBackToThePage() throws Exception {
        BrowserActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        final List<Uri[]> picked = new ArrayList<>();
        // Returning true tells the WebView the app will call the callback later; the test records
        // every value it receives.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        }, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app starts a chooser intent for a result, which the test answers with a picked
        // content Uri.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri file = Uri.parse("content://media/external/images/media/12");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{file}, picked.get(0));

        // a cancelled chooser hands back nothing, not the camera's file that was never taken
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Size 2 with a null entry shows that the cancel still invoked the callback, exactly once.
        assertEquals(2, picked.size());
        assertNull(picked.get(1));

        // older WebViews ask through openFileChooser, with a callback for one Uri
        List<Uri> one = new ArrayList<>();
        // getMethod finds only public methods, so the client must declare openFileChooser public;
        // setAccessible is needed because an anonymous class is not public.
        Method older = shadowOf(webView).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class);
        older.setAccessible(true);
        older.invoke(shadowOf(webView).getWebChromeClient(), (ValueCallback<Uri>) one::add);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        // The single-Uri callback receives the Uri itself, not an array.
        assertEquals(Collections.singletonList(file), one);
    }
}

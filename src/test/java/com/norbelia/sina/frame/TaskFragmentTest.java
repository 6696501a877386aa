/*
 * Robolectric tests of MainActivity's WebView tabs, plus static helpers that the other test
 * classes import. start() runs BackendServer, stores uid 1001 and builds the activity. finish()
 * unregisters the pages from the static EventBus and resets AppState.shareKind. call() runs a
 * method of a WebView's mychange bridge on its own thread; network() swaps xUtils' HttpManager for
 * a proxy that answers or holds matching posts; until() polls while draining the main looper. The
 * tests cover each tab's URL, a QQ share and its report, links to other sites, bridge calls and
 * reloads after tab switches.
 */
package com.norbelia.sina.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.ArtDetailActivity;
import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.activity.MainActivity;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private MainActivity activity;
    private ViewPager pager;
    private List<String> requests;

    @Before
    public void start() throws Exception {
        requests = BackendServer.start().requests();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.main_pager);
    }

    @After
    public void finish() {
        leave(activity);
    }

    // the pages would stay on the static EventBus and take the events of later tests
    public static void leave(MainActivity activity) {
        // getFragments lists only the pages the manager holds at this moment.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            EventBus.getDefault().unregister(page);
        }
        // Static state, reset to 0 so the next test starts from it.
        AppState.shareKind = 0;
    }

    // a page script calling the mychange object, which runs on the WebView's bridge thread as on a device
    public static void call(Activity activity, int webViewId, String name, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("mychange");
        // Methods are matched by name and argument count only, and each match is invoked.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                // The method runs on a fresh thread, off the main looper. get waits up to 10 s and
                // throws ExecutionException if the method failed, or TimeoutException if it did
                // not finish.
                FutureTask<Object> bridgeCall = new FutureTask<>(() -> method.invoke(bridge, args));
                new Thread(bridgeCall).start();
                bridgeCall.get(10, TimeUnit.SECONDS);
            }
        }
        // Draining the main looper runs any work the bridge method posted to the UI thread before
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    // `step` run with the network that the app's requests meet: a request whose url matches `part` gets `answer`
    // (a body, or a Throwable for a failure) on the main looper, or with a null answer waits in `held` by its url;
    // the others reach the server, as every request does again after the step.
    public static final Map<String, Callback.CommonCallback<String>> held = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static void network(String part, Object answer, ThrowingRunnable step) throws Throwable {
        // The real manager serves unmatched calls and is restored in the finally block.
        HttpManager server = x.http();
        // held is static and shared across calls, so callbacks from an earlier call are dropped
        // here.
        held.clear();
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(), new Class<?>[]{HttpManager.class}, (proxy, method, args) -> {
            // args[0] is read before the method name is checked, so any call through the proxy
            // must pass RequestParams first.
            String url = ((RequestParams) args[0]).getUri();
            // part is a regular expression searched anywhere in the URI, so "news_push_new"
            // matches the full push URL.
            if (!"post".equals(method.getName()) || !Pattern.compile(part).matcher(url).find()) {
                return method.invoke(server, args);
            }
            Callback.CommonCallback<String> callback = (Callback.CommonCallback<String>) args[1];
            if (answer == null) {
                held.put(url, callback);
                return null;
            }
            // The answer is posted rather than delivered inline, so it arrives after post() has
            // returned, like a real response. onFinished follows success and error alike.
            new Handler(getMainLooper()).post(() -> {
                if (answer instanceof Throwable) {
                    callback.onError((Throwable) answer, false);
                } else {
                    callback.onSuccess((String) answer);
                }
                callback.onFinished();
            });
            return null;
        }));
        try {
            step.run();
        } finally {
            // Restored even when the step throws, so later requests reach the server.
            x.Ext.setHttpManager(server);
        }
    }

    // how many of the requests the server has had went to `endpoint` ("host/path ")
    public static int asked(List<String> requests, String endpoint) {
        // The trailing space in the endpoint keeps a path from also matching longer paths that
        // begin with it.
        return (int) requests.stream().filter(request -> request.startsWith(endpoint)).count();
    }

    public static void until(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of a 25 ms sleep and a looper drain, about 5 s. The sleep lets
        // background threads progress, and a time-out returns quietly, so callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    public static String lastUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void tabsLoadTheirPagesAndTaskShareGoesToQqAndIsReported() throws Exception {
        // The task tab loads its page with the stored uid as a path segment.
        assertEquals(AppState.TASK_PAGE_URL + "/uid/1001", lastUrl(activity, R.id.wv_shoutu));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With QQ installed in the shadow package manager, the share dialog hides the three other
        // targets checked below.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        call(activity, R.id.wv_shoutu, "shareTask", "邀请好友赚钱", "http://app.example/files/ad.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int wechatOrQzone : new int[]{R.id.share_select1, R.id.share_select2, R.id.share_select4}) {
            assertEquals(View.GONE, dialog.findViewById(wechatOrQzone).getVisibility());
        }
        dialog.findViewById(R.id.share_select3).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // QQ is started for a result. The result comes back through receiveResult, which then
        // sends a report.
        until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent toQq = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getComponent().getPackageName());
        // Log size before the result, so the wait below ends on the report itself.
        int sent = requests.size();
        shadow.receiveResult(toQq, Activity.RESULT_OK, null);
        until(() -> requests.size() > sent);
        String report = requests.get(requests.size() - 1);
        assertTrue(report, report.startsWith("api.appserver.example/share_shoutu.php {"));
        assertTrue(report, report.contains("source=2, type=2, user_id=1001}"));

        // Moving to page 3 without smooth scrolling loads the remaining WebViews. Each gets the
        // uid as a path segment, except the lottery, which takes it as ?id=.
        pager.setCurrentItem(3, false);
        assertEquals(AppState.MY_PAGE_URL + "/uid/1001", lastUrl(activity, R.id.wv_my));
        assertEquals(AppState.ENCASH_URL + "/uid/1001", lastUrl(activity, R.id.wv_money));
        assertEquals(AppState.LOTTERY_URL + "?id=1001", lastUrl(activity, R.id.wv_helper));
    }

    // only the app's own pages open in a tab; another site goes to the browser, away from the bridge
    @Test
    public void otherSitesLinkedFromATabOpenInTheBrowser() {
        WebView page = (WebView) activity.findViewById(R.id.wv_shoutu);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // false leaves the app's own URL to load in the tab, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(page, AppState.BASE_URL + "index.php/Task/rule"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // true means the tab consumed the link and sent it to a VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://prize.other.example/win"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://prize.other.example/win", browser.getDataString());
    }

    @Test
    public void bridgeOpensArticleAndPageAndSwitchesTab() throws Exception {
        call(activity, R.id.wv_shoutu, "artDetail", "7");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));

        // The relative path is joined to the app's base URL.
        call(activity, R.id.wv_shoutu, "openWebH5", "index.php/Task/rule", "任务规则");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://app.example/index.php/Task/rule", started.getStringExtra("url"));
        assertEquals("任务规则", started.getStringExtra("title"));

        call(activity, R.id.wv_shoutu, "changeTab", "4", "");
        shadowOf(getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void tabsSwipedAwayAndBackStillReloadOnTheirOwnPositionOnly() {
        // Jumps between distant positions make the pager drop and recreate pages; the event below
        // must still reach only the right one.
        for (int position : new int[]{2, 4, 2, 0, 3, 1}) {
            pager.setCurrentItem(position, false);
            shadowOf(getMainLooper()).idle();
        }
        ((WebView) activity.findViewById(R.id.wv_shoutu)).loadUrl("about:blank");
        ((WebView) activity.findViewById(R.id.wv_my)).loadUrl("about:blank");
        // An event for position 2 must reload wv_my's own URL, while wv_shoutu keeps about:blank.
        Events.ShareEventTwo event = new Events.ShareEventTwo();
        event.setPosition(2);
        EventBus.getDefault().post(event);

        assertEquals(AppState.MY_PAGE_URL + "/uid/1001", lastUrl(activity, R.id.wv_my));
        assertEquals("about:blank", lastUrl(activity, R.id.wv_shoutu));
    }
}

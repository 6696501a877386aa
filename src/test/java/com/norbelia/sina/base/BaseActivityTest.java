/*
 * Tests for shared behaviour of a bare base activity. They cover the update check opening the
 * download screen for the stored APKURL, and a QQ group QR link that opens only when some app
 * resolves it. They also cover a touch outside the focused EditText hiding the soft keyboard, and
 * the Base64 helper matching java.util.Base64 and round-tripping through Base64Codec.
 */
package com.norbelia.sina.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norbelia.sina.activity.DownloadActivity;
import com.norbelia.sina.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private Application app;
    private BaseActivity activity;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void checkUpdateOpensTheDownloadOfTheStoredApk() {
        // checkUpdate reads the "APKURL" preference and passes it on as the download_url extra.
        PrefHelper.putString(app, "APKURL", "http://api.service.example/files/sina-8.apk");
        activity.checkUpdate();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.service.example/files/sina-8.apk", download.getStringExtra("download_url"));
    }

    @Test
    public void qrScanOpensQqsGroupLinkOnlyWhereQqCanTakeIt() {
        // With checkActivities on, starting an intent that no activity resolves fails, so
        // openQrScan reports false before any QQ handler is registered.
        shadowOf(app).checkActivities(true);
        assertFalse(activity.openQrScan("k1"));

        // The group key "k1" appears url-encoded inside the mqqopensdkapi link, and the resolve
        // info is registered for exactly this intent.
        Intent qq = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mobileqq";
        info.activityInfo.name = "com.tencent.mobileqq.Agent";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(qq, info);
        assertTrue(activity.openQrScan("k1"));
        assertEquals(qq.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void touchOutsideTheFocusedEditTextHidesTheKeyboard() {
        EditText edit = new EditText(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 400 by 100 size gives the field real bounds once layout has run.
        root.addView(edit, new FrameLayout.LayoutParams(400, 100));
        activity.setContentView(root);
        // Idling runs the layout pass, which sets the width and height used for the touch points.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(edit); // Robolectric's Activity.getCurrentFocus reads what this sets
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);

        // A touch at the centre falls inside the focused field, so the keyboard stays up.
        activity.dispatchTouchEvent(down(edit.getWidth() / 2, edit.getHeight() / 2));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // y is the height times 5, so 500 pixels, well below the 100-pixel field, which counts as
        // outside and hides the keyboard.
        activity.dispatchTouchEvent(down(edit.getWidth() / 2, edit.getHeight() * 5));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Builds an ACTION_DOWN event whose down time and event time are both now, with meta state 0.
     */
    private static MotionEvent down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void base64EncodesLikeTheStandardAndPaddedCodesDecodeToTheText() {
        // The lengths 4, 5, 22 and 6 leave remainders 1, 2, 1 and 0 modulo 3. The encodings
        // therefore end in two "=", one "=", two "=" and no padding, which covers each padding
        // case.
        for (String text : new String[]{"1001", "10012", "1001:YOUR_SHARE_SECRET", "100123"}) {
            String code = BaseActivity.encodeBase64(text);
            // All four texts are ASCII, so getBytes gives the same bytes whatever the default
            // charset is.
            assertEquals(java.util.Base64.getEncoder().encodeToString(text.getBytes()), code);
            assertEquals(text, BaseActivity.Base64Codec.decode(code));
        }
    }
}

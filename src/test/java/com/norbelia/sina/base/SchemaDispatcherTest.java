package com.norbelia.sina.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norbelia.sina.activity.BrowserActivity;
import com.norbelia.sina.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchemaDispatcherTest {

    /**
     * The link is the data of the launch intent, and setup runs onCreate, where it is read.
     */
    private MainActivity open(String link) throws Exception {
        BackendServer.start();
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void pushLinkOpensTheNamedActivityWithItsExtras() throws Exception {
        MainActivity activity = open("share://funcmessage/" + BrowserActivity.class.getName()
                + "?type=2&url=http://app.articles.example/index.php/Article/show/id/13&title=手机续航小技巧&price=6&cid=2"
                + "&imgurl=files/thumb2.png&shareurl=http://app.articles.example/index.php/Article/share/id/13"
                + "&url1=http://app.articles.example/index.php/Article/read/id/13&desc=手机续航小技巧。&tab_index=0#");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://app.articles.example/index.php/Article/show/id/13", started.getStringExtra("url"));
        assertEquals("手机续航小技巧", started.getStringExtra("title"));
        assertEquals("6", started.getStringExtra("price"));
        assertEquals("files/thumb2.png", started.getStringExtra("imgurl"));
        assertEquals("http://app.articles.example/index.php/Article/share/id/13", started.getStringExtra("shareurl"));
        assertEquals("http://app.articles.example/index.php/Article/read/id/13", started.getStringExtra("url1"));
        assertEquals("手机续航小技巧。", started.getStringExtra("desc"));
        assertEquals("0", started.getStringExtra("tab_index"));
    }

    @Test
    public void typeOneLinkShowsTheMessageDialog() throws Exception {
        open("share://funcmessage/" + BrowserActivity.class.getName() + "?type=1&title=科技&dest=今日推荐\n手机续航小技巧#");

        // The dialog is shown during setup, so the first shown dialog is the one to check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("科技", shadowOf(dialog).getTitle().toString());
        // The newline inside dest reaches the message view unchanged.
        assertEquals("今日推荐\n手机续航小技巧", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("知道了", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}

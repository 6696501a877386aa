/*
 * Robolectric tests of the share library's media and state classes: UMImage parameters and bytes,
 * how ShareContentParts picks media by kind, and the Bundle that ShareAuthState saves. Before each
 * test, the static stateSaved flag is reset by reflection. content() wraps a media object in a
 * ShareContent with a fixed text, title and target URL.
 */
package com.umeng.socialize;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.umeng.socialize.media.*;
import com.umeng.socialize.net.utils.ProtocolKeys;
import com.umeng.socialize.state.ShareAuthState;
import com.umeng.socialize.utils.ContextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception { // the saved-once flag lives as long as the process
        // stateSaved is private and static, so it is reached by reflection and set with a null
        // target.
        Field saved = ShareAuthState.class.getDeclaredField("stateSaved");
        saved.setAccessible(true);
        saved.set(null, false);
    }

    private static ShareContent content(UMediaObject media) {
        ShareContent c = new ShareContent();
        c.mText = "text";
        c.mTitle = "title";
        c.mTargetUrl = "http://app.example/a";
        c.mMedia = media;
        return c;
    }

    @Test
    public void imageParamsContentPartsAndShareState() {
        UMImage image = new UMImage(ctx, "http://app.example/a.png");
        // An image made from a URL exposes that URL and the IMAGE type in its parameters.
        assertEquals("http://app.example/a.png", image.toParams().get(ProtocolKeys.MEDIA_URL));
        assertEquals(UMediaObject.MediaType.IMAGE, image.toParams().get(ProtocolKeys.MEDIA_TYPE));

        // Built from image.imageData, the parts return that same object as their image. The last
        // test shows that a UMImage passed directly is not taken.
        ShareContentParts parts = new ShareContentParts(content(image.imageData));
        assertEquals("text|title|http://app.example/a",
                parts.getText() + "|" + parts.getTitle() + "|" + parts.getTargetUrl());
        assertSame(image.imageData, parts.getImageMedia());

        // Sets up the library's context, which saving state needs; with a null context nothing is
        // saved.
        UMShareAPI.get(ctx);
        ShareAuthState.saveShareState();
        Bundle state = ShareAuthState.getShareState();
        assertTrue(state.getBoolean("share"));
        assertFalse(state.getBoolean("auth"));
    }

    @Test
    public void fileImageHasNoParamsButItsBytes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 bitmap is compressed to PNG at quality 100 and written to a temp file, so the
        // expected bytes are known.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.writeTo(out);
        }
        UMImage image = new UMImage(ctx, file);
        // An image read from a file has no parameters, and getBytes returns the file's exact
        // bytes.
        assertTrue(image.toParams().isEmpty());
        assertArrayEquals(png.toByteArray(), image.getBytes());
        assertEquals("UMEmoji [null]", image.toString()); // no thumbnail set
    }

    @Test
    public void partsTakeOnlyTheMediaOfItsKind() {
        UMusic music = new UMusic("http://app.example/a.mp3");
        ShareContentParts parts = new ShareContentParts(content(music));
        assertSame(music, parts.getMusicMedia());
        assertNull(parts.getImageMedia());
        assertNull(parts.getVideoMedia());

        UMVideo video = new UMVideo("http://app.example/a.mp4");
        parts = new ShareContentParts(content(video));
        assertSame(video, parts.getVideoMedia());
        assertNull(parts.getMusicMedia());

        parts = new ShareContentParts(content(new UMImage(ctx, "http://app.example/a.png")));
        assertNull(parts.getImageMedia());
    }

    @Test
    public void stateNeedsContextAndShareIsNotSavedAfterAuth() {
        // With no context, neither save records anything, and all three flags read false.
        ContextUtil.setContext(null);
        ShareAuthState.saveShareState();
        ShareAuthState.saveAuthState();
        assertEquals("[false, false, false]", flags());

        ContextUtil.setContext(ctx);
        // The flag is static, so the finally block restores it for later tests.
        Config.isJumptoAppStore = true;
        try {
            ShareAuthState.saveAuthState();
            ShareAuthState.saveShareState();
        } finally {
            Config.isJumptoAppStore = false;
        }
        // Auth is saved first, which sets auth and isjump and leaves the later share save
        // unrecorded.
        assertEquals("[false, true, true]", flags());
    }

    private static String flags() {
        Bundle b = ShareAuthState.getShareState();
        // Keys never saved read as false, so an empty Bundle gives "[false, false, false]".
        return java.util.Arrays.toString(new boolean[]{b.getBoolean("share"), b.getBoolean("auth"), b.getBoolean("isjump")});
    }
}

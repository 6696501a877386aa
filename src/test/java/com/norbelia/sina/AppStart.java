/*
 * Runs MainActivity under Robolectric with native graphics on a 411 by 731 dp xxhdpi screen and
 * waits until the content list has rows. It then lays out the window at that screen's pixel size,
 * prints every visible non-empty text of the window and of each dialog still showing, and renders
 * the window into a PNG.
 */
package com.norbelia.sina;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.sina.activity.MainActivity;
import com.norbelia.sina.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static com.norbelia.sina.frame.TaskFragmentTest.until;

// The README's start command (mvn test -Dtest=AppStart), not part of the normal test run: starts the
// launcher as Robolectric hosts it against the stand-in server, prints the texts the screen and its
// dialogs show and writes target/start-screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // Stores uid 1001 in default preferences before the activity starts, so screens that read
        // it find a value.
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_list);
        // Waits for at least one row so the printed texts and the picture include loaded content.
        until(() -> list.getAdapter().getItemCount() > 0);
        View root = activity.getWindow().getDecorView();
        // 1233 and 2193 are the configured 411 and 731 dp times the xxhdpi density of 3, measured
        // exactly so the bitmap matches the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2193, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2193);
        printTexts(root);
        // Dialogs live in their own windows outside the activity's decor view, so each one still
        // showing is walked separately.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        // mkdirs creates target if needed; try-with-resources closes the stream even if compress
        // throws.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden branches are
        // skipped whole; empty texts are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

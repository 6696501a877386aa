/*
 * Checks that the background activity shows a dialog with a visible rotating loader as soon as it
 * is set up. It also checks that a FinishEvent posted on the default EventBus dismisses that
 * dialog and finishes the activity.
 */
package com.norbelia.sina.activity;

import android.app.Dialog;
import android.view.View;

import com.norbelia.sina.R;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeBgActivityTest {

    @Test
    public void showsTheSpinnerUntilAFinishEvent() {
        ActivityController<HomeBgActivity> controller = Robolectric.buildActivity(HomeBgActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rotateloading).getVisibility());

        // The checks that follow run without idling the looper, so the event must be fully handled
        // inside post on this thread.
        EventBus.getDefault().post(new Events.FinishEvent());
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        // Destroying the activity takes it off the process-wide default bus before another test
        // posts to it.
        controller.destroy();
    }
}

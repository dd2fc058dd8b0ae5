/*
 * Runs the shared soundboard screen checks on Audio20837, then drives its track info dialog
 * through three failure paths: a missing asset, no pending item, and cancelling a running lookup.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Audio20837Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio20837.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Low beep", "Middle beep", "High beep" };
    }

    /** A sound the app lacks shows its title alone; no item gives a toast; cancelling stops the lookup. */
    @Test
    public void trackInfoErrorPaths() throws Exception {
        Audio20837 screen = (Audio20837) activity;
        // An ASSET item whose file is not shipped makes the lookup fail, so the dialog falls back
        // to the item's title.
        screen.pendingItem = new AudioItem("missing.wav", "Missing", "Not shipped", TrackType.ASSET);
        screen.showDialog(3);
        host.pump();
        assertEquals("Missing", dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
        assertNull(screen.pendingItem);
        // Showing the dialog uses up pendingItem and leaves no task running.
        assertNull(screen.infoTask);

        // pendingItem is now null, so this call shows the toast instead of the dialog.
        screen.showDialog(3);
        host.pump();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());

        screen.showDialog(3);
        // A StreamInfoTask with a null listener is used only as a running task; the screen must
        // cancel it when the dialog is cancelled.
        StreamInfoTask running = new StreamInfoTask(null);
        screen.infoTask = running;
        ShadowDialog.getLatestDialog().cancel();
        host.pump();
        assertTrue(running.isCancelled());
        assertNull(screen.infoTask);
    }
}

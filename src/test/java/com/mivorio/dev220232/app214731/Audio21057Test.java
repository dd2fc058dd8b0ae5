/*
 * Runs the shared soundboard screen checks on Audio21057 and tests its track info error paths.
 * Unlike Audio20837, a failed lookup also shows the item's description, and cancelling the dialog
 * clears the pending item as well as the task.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Audio21057Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio21057.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Bell one", "Bell two", "Bell three" };
    }

    /** A sound the app lacks shows its own text; no item gives a toast; cancelling stops the lookup. */
    @Test
    public void trackInfoErrorPaths() throws Exception {
        Audio21057 screen = (Audio21057) activity;
        screen.pendingTrackItem = new AudioItem("missing.wav", "Missing", "Not shipped", TrackType.ASSET);
        screen.showDialog(3);
        host.pump();
        assertEquals("Missing", dialogText(R.id.title_text));
        // The description text is shown even though the lookup failed.
        assertEquals("Not shipped", dialogText(R.id.description_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
        assertNull(screen.pendingTrackItem);
        assertNull(screen.infoTask);

        // With pendingTrackItem already cleared, this call gives the toast.
        screen.showDialog(3);
        host.pump();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());

        screen.showDialog(3);
        StreamInfoTask running = new StreamInfoTask(null);
        screen.infoTask = running;
        // A pending item is set before cancelling, so the test can check that cancelling clears it
        // too.
        screen.pendingTrackItem = playlist().getItem(0);
        ShadowDialog.getLatestDialog().cancel();
        host.pump();
        assertTrue(running.isCancelled());
        assertNull(screen.infoTask);
        assertNull(screen.pendingTrackItem);
    }
}

package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class Audio21056Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio21056.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Horn one", "Horn two", "Horn three" };
    }

    /** Dialog 3 restored before any playlist arrived: the asset cannot be opened, the error path shows title and description. */
    @Test
    public void trackInfoWithoutAPlaylistShowsTheItemsOwnText() throws Exception {
        AudioItem item = playlist().getItem(1);
        ReflectionHelpers.setField(activity, "playlist", null);
        ReflectionHelpers.setField(activity, "pendingTrackItem", item);
        activity.showDialog(3);
        host.pump();
        assertEquals("Horn two", dialogText(R.id.title_text));
        assertEquals("A short horn, higher", dialogText(R.id.description_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
    }
}

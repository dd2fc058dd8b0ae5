/*
 * Runs the shared soundboard screen checks on Audio21058 and checks the order of tags in the
 * shared text. The screen's playlist is swapped for one tagged asset, and the share handler is
 * triggered through the superclass helper. The test then reads the text extra of the intent that
 * was started.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class Audio21058Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio21058.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Blip one", "Blip two", "Blip three" };
    }

    /** The shared text of a tagged track names artist, album and year in that order, as its siblings do. */
    @Test
    public void theShareTextNamesTheArtistBeforeTheAlbum() throws Exception {
        Playlist old = playlist();
        AudioItem tagged = new AudioItem("blip_1.wav", "Song", "", "Band", "Record", "1999", TrackType.ASSET);
        // The private playlist field is replaced by reflection with a copy that keeps every
        // property of the old one but holds only the tagged item.
        ReflectionHelpers.setField(activity, "playlist", new Playlist(old.getId(), old.getTitle(), old.getDescription(),
                old.getOwner(), old.getTrigger(), old.getRepeatMode(), old.getShuffleMode(), old.getDate(),
                Collections.singletonList(tagged)));
        // The superclass helper is expected to start the share intent for item 0.
        deliver(4, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The expected text is the title followed by artist, album and year in parentheses.
        assertEquals(listeningTo("Song (Band, Record, 1999)"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

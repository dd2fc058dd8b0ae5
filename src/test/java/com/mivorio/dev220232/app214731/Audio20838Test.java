/*
 * Runs the shared soundboard screen checks on Audio20838, whose list includes the entries of its
 * expanded playlist file.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio20838Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio20838.class;
    }

    /** chimes.m3u expands to the two chimes it lists. */
    @Override
    protected String[] listedTitles() {
        // The last two titles replace the playlist file entry after expansion.
        return new String[] { "Chime C", "Chime E", "Chime G", "Chime C", "Chime G" };
    }
}

/*
 * Maps the stored PLAYBACK_MODE preference onto a PlaybackMode, falling back to the STREAM name
 * when nothing is stored.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the playback preferences from the default shared preferences.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * Returns the stored PLAYBACK_MODE name as a PlaybackMode, STREAM when none is stored.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYBACK_MODE", PlaybackMode.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored name matches no PlaybackMode
        // constant.
        return PlaybackMode.valueOf(name);
    }
}

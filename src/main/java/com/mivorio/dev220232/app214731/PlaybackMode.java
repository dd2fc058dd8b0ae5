/*
 * Lists the playback modes a user may prefer; only streaming is defined.
 */
package com.mivorio.dev220232.app214731;

/**
 * How the user prefers tracks to be played; see PodcastPreferences.
 */
public enum PlaybackMode {
    STREAM
}

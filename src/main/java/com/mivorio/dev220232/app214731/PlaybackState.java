/*
 * Names the four states an AudioService player can be in.
 */
package com.mivorio.dev220232.app214731;

/**
 * State of an AudioService player. Its name is broadcast in extra.STATE with STATE_CHANGED.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}

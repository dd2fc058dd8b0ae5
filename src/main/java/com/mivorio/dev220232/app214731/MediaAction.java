/*
 * Lists the one extra action, seeking, that an AudioPlayer may be asked for.
 */
package com.mivorio.dev220232.app214731;

/**
 * What an AudioPlayer may be asked to do besides play, pause and stop.
 */
public enum MediaAction {
    SEEK_TO
}

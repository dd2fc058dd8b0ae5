/*
 * A single-value enum: MANUAL is the only trigger it can express.
 */
package com.mivorio.dev220232.app214731;

/**
 * What starts the playback of a playlist.
 */
public enum PlaylistTrigger {
	MANUAL
}

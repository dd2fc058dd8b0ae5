/*
 * Names the sources a track can come from and parses them from resource strings. isLiveStream()
 * and isLocal() let callers branch on a source without listing constants.
 */
package com.mivorio.dev220232.app214731;

import java.util.Locale;

/**
 * Where a track comes from, as named in an activity's track_types array.
 */
public enum TrackType {
	/** A file bundled in the assets folder of the playlist. */
	ASSET,
	/** A file on the device (file://). */
	FILE,
	/** A remote file that can be downloaded. */
	REMOTE,
	/** A live stream: it has no end and cannot be downloaded. */
	STREAM,
	/** A playlist file (.m3u, .pls, .asx, .xspf) whose entries replace it when expanded. */
	PLAYLIST;

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}

	/**
	 * Parses a track_types entry, ignoring case and surrounding blanks.
	 * 
	 * @param name A type name. May be null.
	 * @param defaultType Returned when name is no TrackType.
	 */
	public static TrackType fromString(String name, TrackType defaultType) {
		if (name != null) {
			try {
				// Locale.US keeps case mapping independent of the device language. For example, "
				// stream " becomes "STREAM" and matches STREAM.
				return valueOf(name.trim().toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
			}
		}
		// Reached for null or for text naming no constant. A blank string trims to "" and also
		// ends here.
		return defaultType;
	}
}

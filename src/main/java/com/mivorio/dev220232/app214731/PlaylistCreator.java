/*
 * Recreates Playlist objects, and arrays of them, when a Parcel is unpacked, through Playlist's
 * Parcel constructor.
 */
package com.mivorio.dev220232.app214731;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to create Playlist instances from their Parcel.
 */
final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		// Must read fields in the same order that Playlist writes them to the Parcel.
		return new Playlist(in);
	}

	@Override
	public Object[] newArray(int size) {
		// The array is typed as Playlist[], so callers can cast the result.
		return new Playlist[size];
	}
}

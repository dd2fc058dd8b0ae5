/*
 * Keeps per-entry cache data in package-visible mutable fields that the cache code edits directly.
 * There are two persistence forms, Parcel and Data streams, and each reader takes the fields in
 * the order its writer puts them out. Adding a field means changing both pairs.
 */
package com.mivorio.dev220232.app214731;

import android.os.Parcel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One entry of an AudioCacheMap: the url it is keyed by, the file name it is stored under, its
 * state, the saved playback position, and whether the file is completely on disk (flagged).
 */
public final class CacheItem {
	/**
	 * Shared instance with mutable fields, so writing to it would change what every caller of
	 * empty() sees.
	 */
	private static final CacheItem EMPTY = new CacheItem("", "");

	String url;
	String displayName;
	/**
	 * Starts as an empty string because writeUTF throws on null, so the field must never be null
	 * when written.
	 */
	String location = "";
	DownloadStatus state = DownloadStatus.NONE;
	int position;
	boolean flagged;

	CacheItem(String url, String displayName) {
		this.url = url;
		this.displayName = displayName;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	CacheItem(Parcel in) {
		url = in.readString();
		displayName = in.readString();
		location = in.readString();
		// The state travels as its enum name, and valueOf throws on a name it does not know.
		state = DownloadStatus.valueOf(in.readString());
		position = in.readInt();
		flagged = in.readInt() != 0;
	}

	CacheItem(DataInputStream in) throws IOException {
		url = in.readUTF();
		displayName = in.readUTF();
		location = in.readUTF();
		state = DownloadStatus.valueOf(in.readUTF());
		position = in.readInt();
		flagged = in.readBoolean();
	}

	/**
	 * The shared entry returned for unknown keys. It is never stored in a map.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public DownloadStatus getState() {
		return state;
	}

	void writeToParcel(Parcel out) {
		out.writeString(url);
		out.writeString(displayName);
		out.writeString(location);
		out.writeString(state.name());
		out.writeInt(position);
		// The flag is written as 1 or 0, and the reader treats any nonzero int as true.
		out.writeInt(flagged ? 1 : 0);
	}

	void write(DataOutputStream out) throws IOException {
		out.writeUTF(url);
		out.writeUTF(displayName);
		out.writeUTF(location);
		out.writeUTF(state.name());
		out.writeInt(position);
		out.writeBoolean(flagged);
	}
}

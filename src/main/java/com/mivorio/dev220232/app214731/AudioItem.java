/*
 * Holds the immutable description of one track and carries it between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the seven fields in the same order, with the
 * track type written as its enum name. Equality and hashing use only uri, track type and title.
 * Two items that differ only in description, artist, album or year therefore count as the same
 * track.
 */
package com.mivorio.dev220232.app214731;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset file name relative to the playlist's folder or a
 * remote URL; it is also the key of the track in the audio cache.
 */
public final class AudioItem implements Parcelable {
	/**
	 * Raw Creator type; AudioItemCreator rebuilds items through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * One shared instance backs empty(). equals treats it like any other item with the same uri,
	 * type and title.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final TrackType trackType;

	AudioItem(String uri, String title, String description, TrackType trackType) {
		// The short form leaves artist, album and year as empty strings, not null.
		this(uri, title, description, "", "", "", trackType);
	}

	AudioItem(String uri, String title, String description, String artist, String album, String year,
			TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.trackType = trackType;
	}

	AudioItem(Parcel in) {
		uri = in.readString();
		title = in.readString();
		description = in.readString();
		artist = in.readString();
		album = in.readString();
		year = in.readString();
		// valueOf throws IllegalArgumentException when the name read matches no TrackType
		// constant.
		trackType = TrackType.valueOf(in.readString());
	}

	/**
	 * A shared item with no uri, equal to no real track.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe equality of two items.
	 */
	public static boolean isSame(AudioItem item1, AudioItem item2) {
		return EqualityUtils.areObjectsEqual(item1, item2);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	/**
	 * True when the track is bundled in the assets, under the playlist's folder.
	 */
	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * True when the uri is a remote (http or https) URL.
	 */
	public boolean isDownloadable() {
		// Decided from the uri text alone, whatever the trackType is; a null uri is never
		// downloadable.
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/**
	 * True when shared text should carry the uri: only a remote uri means anything elsewhere.
	 */
	public boolean shouldShowUri() {
		return isDownloadable();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) obj;
		// Must stay in step with hashCode, because both use exactly uri, trackType and title.
		return EqualityUtils.areObjectsEqual(uri, other.uri)
				&& EqualityUtils.areObjectsEqual(trackType, other.trackType)
				&& EqualityUtils.areObjectsEqual(title, other.title);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		// Folds in the same three fields as equals, so equal items always hash alike.
		hash = HashUtils.combineHash(hash, uri);
		hash = HashUtils.combineHash(hash, trackType);
		hash = HashUtils.combineHash(hash, title);
		return hash;
	}

	@Override
	public String toString() {
		return title + " (" + uri + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		// Written by name so the Parcel constructor can rebuild it with valueOf.
		out.writeString(trackType.name());
	}
}

/*
 * Holds a playlist's fixed description and tracks together with its mutable playback position,
 * repeat and shuffle modes, and player type. PlaylistBuilder, PlaylistExpander and PlaylistFile
 * create instances. Callers move the current index with moveToNext and moveToPrevious, and
 * PlaylistAdapter reads it to mark the current row. Instances travel between components as
 * Parcelables. equals compares every field, including the mutable ones, while matches compares
 * only the id.
 */
package com.mivorio.dev220232.app214731;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ordered list of tracks with a current index and the modes that decide how playback moves
 * through it. The id is "folder/name", where folder is the assets folder of the tracks.
 */
public final class Playlist implements Parcelable {
	/**
	 * A raw Creator; PlaylistCreator rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private final String id;
	private final String title;
	private final String description;
	private final String owner;
	private final PlaylistTrigger trigger;
	private RepeatMode repeatMode;
	private ShuffleMode shuffleMode;
	/**
	 * -1 means no track is current; both move methods treat it as a position before the first
	 * track.
	 */
	private int currentIndex = -1;
	private int playerType;
	private final long date;
	private final List<AudioItem> items;

	Playlist(String id, String title, String description, String owner, PlaylistTrigger trigger,
			RepeatMode repeatMode, ShuffleMode shuffleMode, long date, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.owner = owner;
		this.trigger = trigger;
		this.repeatMode = repeatMode;
		this.shuffleMode = shuffleMode;
		this.date = date;
		// The list is copied, so later changes to the builder's list do not reach this playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Enums travel as their names,
	 * with null standing for a missing one.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		owner = in.readString();
		String name = in.readString();
		// valueOf throws IllegalArgumentException for a name that is not in the enum.
		trigger = name == null ? null : PlaylistTrigger.valueOf(name);
		name = in.readString();
		repeatMode = name == null ? null : RepeatMode.valueOf(name);
		name = in.readString();
		shuffleMode = name == null ? null : ShuffleMode.valueOf(name);
		currentIndex = in.readInt();
		playerType = in.readInt();
		date = in.readLong();
		items = new ArrayList<AudioItem>();
		in.readTypedList(items, AudioItem.CREATOR);
	}

	/**
	 * True when a track of the arrays is a playlist file, so the playlist must be expanded in
	 * the background rather than built at once.
	 * 
	 * @param typesArrayId The id of the track_types string array.
	 * @param filesArrayId The id of the track_files string array.
	 */
	public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
		// Types are checked first. A type string that names no TrackType counts as ASSET, so it
		// never counts as PLAYLIST.
		String[] types = context.getResources().getStringArray(typesArrayId);
		for (String type : types) {
			if (TrackType.fromString(type, TrackType.ASSET) == TrackType.PLAYLIST) {
				return true;
			}
		}
		// A track of any type is still expandable when its file name is a playlist file, as
		// PlaylistLoader.isPlaylistFile judges it.
		String[] files = context.getResources().getStringArray(filesArrayId);
		for (String file : files) {
			if (PlaylistLoader.isPlaylistFile(file)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing; the activities call it before syncing with the service.
	 */
	public static boolean isLoggingEnabled() {
		return false;
	}

	public String getId() {
		return id;
	}

	/**
	 * The part of the id before its last '/': the assets folder of the tracks.
	 */
	public String getFolder() {
		// Example: "sounds/rock" gives "sounds", and an id with no '/' gives the empty string.
		int slash = id.lastIndexOf('/');
		return slash == -1 ? "" : id.substring(0, slash);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public PlaylistTrigger getTrigger() {
		return trigger;
	}

	/**
	 * When the tracks were built (milliseconds since the epoch).
	 */
	public long getDate() {
		return date;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public int getPlayerType() {
		return playerType;
	}

	/**
	 * Takes over the player type of the service that plays this playlist.
	 */
	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * @return The item at index, or null if index is out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * @return The cache key (the uri) of the item at index, or null if index is out of range.
	 */
	public String getItemKey(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	/**
	 * @return The current index, or -1 if there is none.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * There is no range check here; an out-of-range index makes getCurrentItem return null.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	/**
	 * @return The current item, or null if there is none.
	 */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Returns the first item whose uri EqualityUtils finds equal to the given one, or -1
			// if there is none.
			if (EqualityUtils.areObjectsEqual(items.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the previous track. Before the first track it wraps to the last one when all
	 * tracks repeat, otherwise it stays on the first. With no current track it goes to the first.
	 */
	public void moveToPrevious() {
		// An empty playlist keeps its index, whatever that index is.
		if (items.isEmpty()) {
			return;
		}
		// Example with three tracks: index 2 goes to 1; index 0 goes to 2 under ALL_TRACKS and
		// otherwise stays 0; index -1 goes to 0.
		if (currentIndex > 0) {
			currentIndex--;
		} else if (currentIndex == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
		} else {
			currentIndex = 0;
		}
	}

	/**
	 * Moves to the next track. After the last track it wraps to the first when all tracks repeat, otherwise it stays on
	 * the last. With no current track it goes to the first.
	 */
	public void moveToNext(AdvanceReason reason) {
		// An empty playlist keeps its index, whatever that index is.
		if (items.isEmpty()) {
			return;
		}
		// Example with three tracks: -1 goes to 0, 1 goes to 2, and 2 goes to 0 under ALL_TRACKS
		// or otherwise stays 2.
		if (currentIndex < items.size() - 1) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		}
	}

	/**
	 * True when other is the same logical playlist (the same id), whatever its state.
	 * 
	 * @param other A playlist. May be null, which matches nothing.
	 */
	public boolean matches(Playlist other) {
		return other != null && EqualityUtils.areObjectsEqual(id, other.id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Playlist)) {
			return false;
		}
		Playlist other = (Playlist) obj;
		// Every field counts, so the same playlist at another current index or mode is unequal;
		// use matches to compare identity.
		return EqualityUtils.areObjectsEqual(id, other.id)
				&& EqualityUtils.areObjectsEqual(title, other.title)
				&& EqualityUtils.areObjectsEqual(description, other.description)
				&& EqualityUtils.areObjectsEqual(owner, other.owner)
				&& trigger == other.trigger
				&& repeatMode == other.repeatMode
				&& shuffleMode == other.shuffleMode
				&& currentIndex == other.currentIndex
				&& playerType == other.playerType
				&& EqualityUtils.areLongsEqual(date, other.date)
				&& items.equals(other.items);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal playlists hash alike.
		int hash = 17;
		hash = HashUtils.combineHash(hash, id);
		hash = HashUtils.combineHash(hash, title);
		hash = HashUtils.combineHash(hash, description);
		hash = HashUtils.combineHash(hash, owner);
		hash = HashUtils.combineHash(hash, trigger);
		hash = HashUtils.combineHash(hash, repeatMode);
		hash = HashUtils.combineHash(hash, shuffleMode);
		hash = HashUtils.combineHash(hash, Integer.valueOf(currentIndex));
		hash = HashUtils.combineHash(hash, Integer.valueOf(playerType));
		hash = HashUtils.combineHash(hash, Long.valueOf(date));
		hash = HashUtils.combineHash(hash, items);
		return hash;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match the Parcel constructor; changing one without the other garbles
		// every field read after the change.
		out.writeString(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(owner);
		out.writeString(trigger == null ? null : trigger.name());
		out.writeString(repeatMode == null ? null : repeatMode.name());
		out.writeString(shuffleMode == null ? null : shuffleMode.name());
		out.writeInt(currentIndex);
		out.writeInt(playerType);
		out.writeLong(date);
		// Items are written with their own writeToParcel and read back through AudioItem.CREATOR.
		out.writeTypedList(items);
	}
}

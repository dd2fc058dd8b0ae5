/*
 * Holds the audio cache state for each url: state, position, flag and location. It converts that
 * state to and from two forms, a Parcel used between components and a DataOutputStream layout that
 * the saver and loader write and read. Each of these pairs must read fields in the same order they
 * were written: directory, then count, then items. Setters go through item(), which creates
 * missing entries, while getters fall back to CacheItem.empty() so a lookup never adds an entry.
 */
package com.mivorio.dev220232.app214731;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * AudioCache kept in memory as a map from url to CacheItem. The downloaded files go into one
 * directory on external storage, which getFileName names. Setters on an unknown url create its
 * entry. The map travels between the services as a Parcelable and is stored by AudioCacheSaver.
 * Refresh tasks call it from worker threads, so every method is synchronized.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	/**
	 * Android finds a Parcelable's creator through this public static field named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private String directory;
	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheStateListener listener;

	/**
	 * Only a fresh map takes its directory from current external storage; the Parcel and stream
	 * constructors restore whatever directory was stored.
	 */
	public AudioCacheMap() {
		directory = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev220232.app214731/cache").getPath();
	}

	/**
	 * When two entries share a url, the later one replaces the earlier in the map.
	 */
	AudioCacheMap(Parcel in) {
		directory = in.readString();
		final int count = in.readInt();
		for (int i = 0; i < count; ++i) {
			final CacheItem item = new CacheItem(in);
			items.put(item.url, item);
		}
	}

	/**
	 * Reads a map in the layout write() produces.
	 */
	AudioCacheMap(DataInputStream in) throws IOException {
		directory = in.readUTF();
		final int count = in.readInt();
		for (int i = 0; i < count; ++i) {
			final CacheItem item = new CacheItem(in);
			items.put(item.url, item);
		}
	}

	/**
	 * writeUTF throws UTFDataFormatException if the directory encodes to more than 65535 bytes,
	 * which stops the save with an IOException.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeUTF(directory);
		out.writeInt(items.size());
		for (CacheItem item : items.values())
			item.write(out);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeString(directory);
		out.writeInt(items.size());
		for (CacheItem item : items.values())
			item.writeToParcel(out);
	}

	/**
	 * Has no lock of its own; it relies on its synchronized callers. Any setter called with an
	 * unknown url therefore adds an entry to the map.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem(key, displayNameOf(key));
			items.put(key, item);
		}
		return item;
	}

	/**
	 * The last path segment of the url without query or fragment, e.g. "b.mp3" for
	 * "http://host/a/b.mp3?x=1"; a url without one is named by its hash.
	 */
	private static String displayNameOf(String url) {
		String name = url.replaceFirst("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		return (name.length() > 0) ? name : Integer.toHexString(url.hashCode());
	}

	@Override
	public synchronized String getFileName() {
		return directory;
	}

	@Override
	public synchronized CacheItem getCacheItem(String key) {
		final CacheItem item = items.get(key);
		// Returning the shared empty item keeps getters free of null checks without adding the key
		// to the map.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public synchronized void setState(String key, DownloadStatus newState) {
		final CacheItem item = item(key);
		final DownloadStatus old = item.state;
		item.state = newState;
		// The listener fires only when the state actually changes, and it runs while this map's
		// lock is held.
		if (listener != null && old != newState)
			listener.onStateChanged(key, newState);
	}

	@Override
	public synchronized void setStateAndPosition(String key, int position, DownloadStatus newState) {
		item(key).position = position;
		// Java locks are reentrant, so the nested synchronized setState call runs under the lock
		// this method already holds.
		setState(key, newState);
	}

	@Override
	public synchronized void setPlaybackPosition(String key, int position) {
		item(key).position = position;
	}

	@Override
	public synchronized void setFlagged(String key, boolean newFlag) {
		item(key).flagged = newFlag;
	}

	@Override
	public synchronized void setLocation(String key, String newLocation) {
		item(key).location = newLocation;
	}

	@Override
	public synchronized void addStateListener(CacheStateListener listener) {
		// Only one listener is kept, so each call replaces the previous one.
		this.listener = listener;
	}

	@Override
	public synchronized boolean containsItem(String itemName) {
		return items.containsKey(itemName);
	}

	@Override
	public synchronized boolean isComplete(String itemName) {
		return getCacheItem(itemName).flagged;
	}

	@Override
	public synchronized DownloadStatus getState(String itemName) {
		return getCacheItem(itemName).state;
	}

	/**
	 * The absolute path of the entry's file, or "" while it has no location.
	 */
	@Override
	public synchronized String getFilePath(String itemName) {
		final String location = getCacheItem(itemName).location;
		// For example, location "b.mp3" under the directory gives directory + "/b.mp3"; an empty
		// location yields "".
		return (location.length() > 0) ? new File(directory, location).getPath() : "";
	}

	@Override
	public synchronized String getUrl(String itemName) {
		return getCacheItem(itemName).url;
	}

	@Override
	public synchronized String getDisplayName(String itemName) {
		final CacheItem item = items.get(itemName);
		// An unknown url gets a computed name and is not added to the map.
		return (item != null) ? item.displayName : displayNameOf(itemName);
	}
}

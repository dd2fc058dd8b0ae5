/*
 * Collects the settings and tracks of a playlist through chained setters and creates the playlist
 * in build(). Tracks come from four string arrays read in parallel, with index i of each array
 * giving one AudioItem. A missing resource or mismatched lengths sets failed, which makes build()
 * return null while further calls are still allowed. Subclasses such as PlaylistExpander fill the
 * package-private fields directly.
 */
package com.mivorio.dev220232.app214731;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a Playlist from an activity's four parallel track arrays (files, titles, descriptions
 * and types). build() returns null when the arrays could not be read or differ in length.
 */
public class PlaylistBuilder {
	String id;
	String title = "";
	String description = "";
	String owner;
	PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Playlist copies this list, so a playlist already built is not changed by later addTracks
	 * calls.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Once failed is set, it stays set; a later successful addTracks call does not clear it.
	 */
	boolean failed;

	public PlaylistBuilder(Context context) {
	}

	/**
	 * For builders that work without a Context, such as the playlist managers' expander.
	 */
	PlaylistBuilder() {
	}

	public PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistBuilder setTrigger(PlaylistTrigger trigger) {
		this.trigger = trigger;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * Adds the tracks of four parallel string arrays from the resources.
	 */
	public PlaylistBuilder addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		try {
			Resources resources = context.getResources();
			return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
					resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
		} catch (Resources.NotFoundException e) {
			failed = true;
			return this;
		}
	}

	/**
	 * Adds the tracks of four parallel arrays. A type that is no TrackType name counts as ASSET.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Example: three files with two titles adds no track at all and fails the build.
		if (files.length != titles.length || files.length != descriptions.length || files.length != types.length) {
			failed = true;
			return this;
		}
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromString(types[i], TrackType.ASSET)));
		}
		return this;
	}

	/**
	 * @return The playlist, dated now, or null if the tracks could not be read.
	 */
	public Playlist build() {
		if (failed) {
			return null;
		}
		// The date is taken at build time, so two builds of the same tracks differ in date and are
		// not equal.
		return new Playlist(id, title, description, owner, trigger, repeatMode, shuffleMode,
				System.currentTimeMillis(), items);
	}
}

/*
 * Builds a playlist like its parent does, but first expands playlist-file tracks in place. Each
 * such track is loaded through PlaylistLoader and replaced, in order, by AudioItems for its
 * entries, each typed by where it lives. The state moves from PENDING to RUNNING and then to
 * FINISHED or FAILED through synchronized changes, and cancel() sets CANCELLED so the loop stops
 * at the next track.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist managers' builder. build() runs on the manager's worker thread and replaces each
 * track that is a playlist file (type PLAYLIST or a .m3u, .pls, .asx or .xspf file, bundled or
 * remote) with the entries it lists. cancel() may be called from another thread; build() checks
 * it before each track.
 */
public class PlaylistExpander extends PlaylistBuilder {

	private final Context context;
	/**
	 * The field is volatile so that the worker thread sees a cancel made from another thread
	 * between tracks.
	 */
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistExpander(Context context, String id, String title) {
		this.context = context;
		this.id = id;
		this.title = title;
	}

	/**
	 * @return The expanded playlist, dated now, or null if the arrays or a playlist file could
	 *         not be read. A cancelled build returns null.
	 */
	@Override
	public Playlist build() {
		// A builder runs once: a second build, or one cancelled before it started, returns null.
		if (!changeState(TaskState.PENDING, TaskState.RUNNING)) {
			return null;
		}
		Playlist playlist = null;
		if (!failed) {
			// Uses the same folder rule as Playlist.getFolder: "sounds/list" gives "sounds".
			String folder = (id.lastIndexOf('/') == -1) ? "" : id.substring(0, id.lastIndexOf('/'));
			PlaylistLoader loader = new PlaylistLoader(context);
			// The parent build reads items, so the original tracks are copied out and items is
			// refilled in order.
			List<AudioItem> tracks = new ArrayList<AudioItem>(items);
			items.clear();
			try {
				for (AudioItem track : tracks) {
					if (isCancelled()) {
						// The state is left as CANCELLED.
						return null;
					}
					if (track.getTrackType() == TrackType.PLAYLIST
							|| PlaylistLoader.isPlaylistFile(track.getUri())) {
						addEntries(loader, folder, track);
					} else {
						items.add(track);
					}
				}
				playlist = super.build();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If cancel() ran meanwhile the state is no longer RUNNING, so it stays CANCELLED.
		changeState(TaskState.RUNNING, (playlist == null) ? TaskState.FAILED : TaskState.FINISHED);
		return playlist;
	}

	/**
	 * Adds the entries of the playlist file track. An entry of a bundled file is a bundled track
	 * (its uri relative to the folder), and a remote entry is a stream when the track is one.
	 */
	private void addEntries(PlaylistLoader loader, String folder, AudioItem track) throws IOException {
		String uri = track.getUri();
		boolean remote = uri.contains("://");
		// A bundled playlist file is looked up under the folder, as "sounds" + "/" + "list.m3u".
		TrackInfoHolder playlist = loader.load(remote ? uri : folder + "/" + uri);
		for (Object item : playlist.items) {
			TrackInfoHolder entry = (TrackInfoHolder) item;
			String entryUri = entry.url;
			TrackType type;
			if (FileUtils.isFileUrl(entryUri)) {
				type = TrackType.FILE;
			} else if (entryUri.contains("://")) {
				type = (track.getTrackType() == TrackType.STREAM) ? TrackType.STREAM : TrackType.REMOTE;
			} else {
				type = TrackType.ASSET;
				// Strips the folder and its '/' from the entry, so "sounds/a.mp3" becomes "a.mp3".
				entryUri = entryUri.substring(folder.length() + 1);
			}
			String entryTitle = entry.title;
			if (entryTitle.length() == 0) {
				// An untitled entry takes its file name, as "a.mp3" from "x/a.mp3".
				entryTitle = entryUri.substring(entryUri.lastIndexOf('/') + 1);
			}
			// An entry without its own description inherits the description of the playlist file's
			// track.
			String entryDescription = (entry.description.length() > 0) ? entry.description
					: track.getDescription();
			items.add(new AudioItem(entryUri, entryTitle, entryDescription, entry.subtitle, "", "", type));
		}
	}

	public synchronized void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isFinished() {
		return state == TaskState.FINISHED;
	}

	/** Moves from one state to another unless the state has changed, as by cancel(). */
	private synchronized boolean changeState(TaskState from, TaskState to) {
		if (state != from) {
			return false;
		}
		state = to;
		return true;
	}
}

/*
 * Saves a Playlist to, and loads it from, a JSON file in the app's private storage, writing each
 * field under its own key and storing enums by name. load and save record their progress in state,
 * which the main thread may set to CANCELLED, and finish never overwrites a cancel. Read and write
 * errors other than bad JSON propagate as IOException.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as JSON in the app's private files: {"timestamp":ms, "playlist":{...}}. The
 * timestamp is the playlist's own build date, not the time of saving, so a playlist that is
 * loaded and saved again still goes stale. A missing file makes load() throw
 * FileNotFoundException; a file that is no such JSON sets the state FAILED.
 */
final class PlaylistFile {

	/** Set to CANCELLED from the main thread to stop a load. */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch, taken from the playlist on construction and from the file on
	 * load.
	 */
	long timestamp;
	private Playlist playlist;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
		this.timestamp = playlist.getDate();
	}

	/** Reads the file, its timestamp and its playlist. */
	void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		String text;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8192-byte chunks and checks the state between them, so a cancel stops the
			// read early.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
				out.write(buffer, 0, count);
			}
			// The bytes are decoded all at once after reading, so a multi-byte character split
			// across two chunks is not broken.
			text = out.toString("UTF-8");
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
		if (state == TaskState.CANCELLED) {
			// A cancelled load leaves timestamp and playlist untouched.
			return;
		}
		try {
			JSONObject file = new JSONObject(text);
			// getLong and getJSONObject throw JSONException when a key is missing, which sets
			// FAILED instead of throwing.
			timestamp = file.getLong("timestamp");
			playlist = readPlaylist(file.getJSONObject("playlist"));
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			finish(TaskState.FAILED);
		}
	}

	/** @return The loaded (or given) playlist, or null if it could not be read. */
	Playlist getPlaylist(Context context) {
		return playlist;
	}

	void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		byte[] contents;
		try {
			JSONObject file = new JSONObject();
			// Writes the timestamp taken at construction, or the one read by load.
			file.put("timestamp", timestamp);
			file.put("playlist", writePlaylist(playlist));
			// The JSON is built in full before the file is opened, so a JSONException leaves any
			// existing file untouched.
			contents = file.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			finish(TaskState.FAILED);
			return;
		}
		// MODE_PRIVATE replaces any existing file of that name.
		OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(contents);
		} finally {
			out.close();
		}
		finish(TaskState.FINISHED);
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	/** Ends the work with the given state, unless it was cancelled meanwhile. */
	private synchronized void finish(TaskState end) {
		// A CANCELLED state is kept, so the main thread can tell a cancelled task from a finished
		// one.
		if (state != TaskState.CANCELLED) {
			state = end;
		}
	}

	private static JSONObject writePlaylist(Playlist playlist) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", orNull(playlist.getId()));
		object.put("title", orNull(playlist.getTitle()));
		object.put("description", orNull(playlist.getDescription()));
		object.put("owner", orNull(playlist.getOwner()));
		// orNull stores enums by name and null as JSONObject.NULL, so readPlaylist can tell a
		// missing mode from a present one.
		object.put("trigger", orNull(playlist.getTrigger()));
		object.put("repeatMode", orNull(playlist.getRepeatMode()));
		object.put("shuffleMode", orNull(playlist.getShuffleMode()));
		object.put("currentIndex", playlist.getCurrentIndex());
		object.put("playerType", playlist.getPlayerType());
		object.put("date", playlist.getDate());
		JSONArray tracks = new JSONArray();
		for (int i = 0; i < playlist.size(); i++) {
			AudioItem item = playlist.getItem(i);
			JSONObject track = new JSONObject();
			track.put("uri", orNull(item.getUri()));
			track.put("title", orNull(item.getTitle()));
			track.put("description", orNull(item.getDescription()));
			track.put("artist", orNull(item.getArtist()));
			track.put("album", orNull(item.getAlbum()));
			track.put("year", orNull(item.getYear()));
			// The type is always stored as a name, and readPlaylist requires it for every track.
			track.put("type", item.getTrackType().name());
			tracks.put(track);
		}
		object.put("tracks", tracks);
		return object;
	}

	private static Playlist readPlaylist(JSONObject object) throws JSONException {
		try {
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = object.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// Track fields stored as null come back as null through getString.
				items.add(new AudioItem(getString(track, "uri"), getString(track, "title"),
						getString(track, "description"), getString(track, "artist"),
						getString(track, "album"), getString(track, "year"),
						TrackType.valueOf(track.getString("type"))));
			}
			String trigger = getString(object, "trigger");
			String repeatMode = getString(object, "repeatMode");
			String shuffleMode = getString(object, "shuffleMode");
			Playlist playlist = new Playlist(getString(object, "id"), getString(object, "title"),
					getString(object, "description"), getString(object, "owner"),
					(trigger == null) ? null : PlaylistTrigger.valueOf(trigger),
					(repeatMode == null) ? null : RepeatMode.valueOf(repeatMode),
					(shuffleMode == null) ? null : ShuffleMode.valueOf(shuffleMode),
					object.getLong("date"), items);
			// The current index and player type are not constructor arguments, so they are set
			// afterwards.
			playlist.setCurrentIndex(object.getInt("currentIndex"));
			playlist.setPlayerType(object.getInt("playerType"));
			return playlist;
		} catch (IllegalArgumentException e) {
			// An unknown enum name.
			throw new JSONException(e.getMessage());
		}
	}

	private static Object orNull(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		// Example: RepeatMode.ALL_TRACKS becomes "ALL_TRACKS", while strings and numbers pass
		// through as they are.
		return (value instanceof Enum) ? ((Enum<?>) value).name() : value;
	}

	private static String getString(JSONObject object, String name) throws JSONException {
		// isNull is true both for an absent key and for JSONObject.NULL, so either one reads as a
		// Java null.
		return object.isNull(name) ? null : object.getString(name);
	}
}

/*
 * Parses M3U text line by line into TrackInfoHolder entries appended to playlist.items, carrying
 * the title of an #EXTINF line over to the next location line.
 */
package com.mivorio.dev220232.app214731;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads an M3U playlist: one location a line, with an optional "#EXTINF:seconds,title" line
 * before it. Other lines starting with '#' are comments.
 */
final class M3uParser {

	static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList(
			"audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl",
			"application/vnd.apple.mpegurl"));

	/** Adds the entries to playlist.items, each with its url and, if given, its title. */
	static void parse(Reader in, TrackInfoHolder playlist) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		String title = "";
		String line;
		while ((line = reader.readLine()) != null) {
			// Strips byte order marks and surrounding spaces, so a file saved with a BOM still
			// matches the prefixes below.
			line = line.replace("\uFEFF", "").trim();
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				// Only the text after the first comma is the title: "#EXTINF:120,Song" gives
				// "Song", and a line with no comma clears the title.
				title = (comma >= 0) ? line.substring(comma + 1).trim() : "";
			} else if (line.startsWith("#PLAYLIST:")) {
				playlist.title = line.substring("#PLAYLIST:".length()).trim();
			} else if (line.length() > 0 && !line.startsWith("#")) {
				TrackInfoHolder entry = new TrackInfoHolder(playlist.owner, (byte) 0);
				entry.url = line;
				entry.title = title;
				playlist.items.add(entry);
				// The title is reset so that it applies to one location only.
				title = "";
			}
		}
	}
}

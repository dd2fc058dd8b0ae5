/*
 * Collects the FileN and TitleN values into a TreeMap keyed by N, so entries come out sorted by
 * number whatever the line order, then keeps only those with a non-empty url.
 */
package com.mivorio.dev220232.app214731;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a PLS playlist: "FileN=location" and "TitleN=title" keys under [playlist], in the order of
 * their numbers.
 */
final class PlsParser {

	static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList(
			"audio/x-scpls", "audio/scpls"));

	/** Adds the entries that have a FileN key to playlist.items. */
	static void parse(Reader in, TrackInfoHolder playlist) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		Map<Integer, TrackInfoHolder> entries = new TreeMap<Integer, TrackInfoHolder>();
		String line;
		while ((line = reader.readLine()) != null) {
			int equals = line.indexOf('=');
			if (equals < 0) {
				continue;
			}
			// Keys are matched without regard to case, so "File1" and "FILE1" fill the same entry,
			// while the value keeps its own case.
			String key = line.substring(0, equals).trim().toLowerCase(Locale.US);
			String value = line.substring(equals + 1).trim();
			String field = key.replaceAll("[0-9]+$", "");
			// Skips keys with no trailing number (the field equals the key), such as
			// NumberOfEntries, and numbered keys of other fields, such as Length1.
			if (field.equals(key) || !(field.equals("file") || field.equals("title"))) {
				continue;
			}
			// The digits after the field name are the entry number, so "title12" gives 12; digits
			// beyond the int range make valueOf throw NumberFormatException.
			Integer number = Integer.valueOf(key.substring(field.length()));
			TrackInfoHolder entry = entries.get(number);
			if (entry == null) {
				entry = new TrackInfoHolder(playlist.owner, (byte) 0);
				entries.put(number, entry);
			}
			if (field.equals("file")) {
				entry.url = value;
			} else {
				entry.title = value;
			}
		}
		for (TrackInfoHolder entry : entries.values()) {
			if (entry.url.length() > 0) {
				playlist.items.add(entry);
			}
		}
	}
}

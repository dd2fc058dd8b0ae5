/*
 * Streams an XSPF document through a pull parser and fills the given TrackInfoHolder. Title,
 * creator and annotation directly under the root go to the playlist itself. Each track element
 * becomes a new holder that gets the same fields plus its first location. Only tracks with a
 * non-empty location are appended to playlist.items. XML errors come out as IOException.
 */
package com.mivorio.dev220232.app214731;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads an XSPF playlist: the playlist's title, creator (subtitle) and annotation (description),
 * and each track of its trackList with its first location, title, creator and annotation.
 */
final class XspfParser {

	/**
	 * The MIME types this parser accepts; the list cannot be modified.
	 */
	static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList(
			"application/xspf+xml"));

	static void parse(Reader in, TrackInfoHolder playlist) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new AmpersandFilterReader(in));
			TrackInfoHolder entry = null;
			// nextText() leaves the parser on the element's end tag, and next() then steps past
			// it. So only track end tags reach the END_TAG branch.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.END_TAG) {
					// A track without a location is dropped here, and entry is reset so later
					// fields go back to the playlist.
					if (entry != null && parser.getName().equals("track")) {
						if (entry.url.length() > 0) {
							playlist.items.add(entry);
						}
						entry = null;
					}
					continue;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// The playlist's own fields are its direct children (depth 2); a track's are the
				// track's children.
				TrackInfoHolder target = (entry != null) ? entry
						: (parser.getDepth() == 2) ? playlist : null;
				if (name.equals("track")) {
					// Starts a fresh holder for the same owner; its url starts empty until a
					// location is read.
					entry = new TrackInfoHolder(playlist.owner, (byte) 0);
				} else if (target == null) {
					continue;
				} else if (name.equals("location") && target == entry && entry.url.length() == 0) {
					entry.url = parser.nextText().trim();
				} else if (name.equals("title")) {
					target.title = parser.nextText().trim();
				} else if (name.equals("creator")) {
					target.subtitle = parser.nextText().trim();
				} else if (name.equals("annotation")) {
					target.description = parser.nextText().trim();
				}
			}
		} catch (XmlPullParserException e) {
			// Rewraps parse errors so callers handle a single exception type; only the message is
			// carried over.
			throw new IOException(e.getMessage());
		}
	}
}

/*
 * Walks an ASX document's pull-parser events, with at most one entry open at a time. Title, author
 * and abstract tags fill the open entry, or the playlist itself when none is open. An entry joins
 * the playlist's items at its closing tag, and only if a ref gave it a URL. Parser errors come
 * back as IOException carrying just the message.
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
import java.util.Locale;

/**
 * Reads an ASX playlist. Element and attribute names are matched ignoring case, and a bare '&' is
 * read as "&amp;" (AmpersandFilterReader), as ASX files are often not well-formed XML.
 */
final class AsxParser {

	/**
	 * Wrapped as unmodifiable, so callers cannot add or remove types.
	 */
	static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList(
			"video/x-ms-asf", "audio/x-ms-wax", "video/x-ms-wvx", "video/x-ms-asx"));

	/**
	 * Sets the playlist's title, author (subtitle) and abstract (description), and adds each
	 * entry with the href of its first ref.
	 */
	static void parse(Reader in, TrackInfoHolder playlist) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new AmpersandFilterReader(in));
			TrackInfoHolder entry = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
					continue;
				}
				// Locale.US keeps lowercasing independent of the device locale, so "ENTRY" still
				// matches "entry" on a Turkish-locale device.
				String name = parser.getName().toLowerCase(Locale.US);
				TrackInfoHolder target = (entry != null) ? entry : playlist;
				if (event == XmlPullParser.END_TAG) {
					if (name.equals("entry")) {
						// An entry whose refs gave no href, or only blank ones, is dropped rather
						// than added with an empty URL.
						if (entry.url.length() > 0) {
							playlist.items.add(entry);
						}
						entry = null;
					}
				} else if (name.equals("entry")) {
					entry = new TrackInfoHolder(playlist.owner, (byte) 0);
				} else if (name.equals("ref") && entry != null && entry.url.length() == 0) {
					entry.url = getAttribute(parser, "href");
				} else if (name.equals("title")) {
					// nextText also consumes the closing tag, so the loop never sees that END_TAG.
					target.title = parser.nextText().trim();
				} else if (name.equals("author")) {
					target.subtitle = parser.nextText().trim();
				} else if (name.equals("abstract")) {
					target.description = parser.nextText().trim();
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static String getAttribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i).trim();
			}
		}
		// An empty result for a missing attribute leaves an entry's url empty, which later drops
		// the entry.
		return "";
	}
}

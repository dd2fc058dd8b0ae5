/*
 * Loads and parses one playlist. load picks the format from the file ending, or, for a remote
 * location with no known ending, from the response's content type. It reads the bytes through
 * readLimited from an asset, a file or a connection, and decodes them as UTF-8 for that format's
 * parser. It then makes each entry's url absolute. getFormat and readLimited are static helpers,
 * and the only instance state is the Context used to open assets.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Reads a playlist file (.m3u, .pls, .asx, .xspf) from the app's assets, a file: URL or a remote
 * URL through the parser of its format. The result is a TrackInfoHolder for the playlist whose
 * items are TrackInfoHolders for its entries, each url made absolute: a relative entry is resolved
 * against the playlist file's own location, so an entry of an asset playlist is an asset path.
 */
final class PlaylistLoader {

	/** The most bytes read of one playlist file. */
	private static final int MAX_LENGTH = 256 * 1024;
	/**
	 * Applies to connecting and to each read of a remote playlist on its own, so a server that
	 * stays silent for 15 seconds fails the load with an IOException.
	 */
	private static final int TIMEOUT_MILLISECS = 15000;

	/**
	 * The format codes are indexes into ENDINGS, which lets getFormat return its loop index
	 * directly, so the two must stay in step.
	 */
	private static final int M3U = 0;
	private static final int PLS = 1;
	private static final int ASX = 2;
	private static final int XSPF = 3;
	private static final String[] ENDINGS = { ".m3u", ".pls", ".asx", ".xspf" };

	private final Context context;

	PlaylistLoader(Context context) {
		this.context = context;
	}

	/** True when the location's file ending names a playlist format. */
	static boolean isPlaylistFile(String location) {
		return getFormat(location) != -1;
	}

	/**
	 * @param location An asset path (such as "Audio20838/radio.m3u"), a file: URL or an http(s)
	 *            URL.
	 */
	TrackInfoHolder load(String location) throws IOException {
		int format = getFormat(location);
		byte[] contents;
		if (FileUtils.isFileUrl(location)) {
			contents = readLimited(FileUtils.openLimitedStream(location.replaceFirst("^file://", ""), MAX_LENGTH));
		} else if (location.contains("://")) {
			URLConnection connection = new URL(location).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLISECS);
			connection.setReadTimeout(TIMEOUT_MILLISECS);
			connection.connect();
			if (format == -1) {
				// A location without a known file ending is told by its content type.
				if (StreamTypeChecker.matches(connection, M3uParser.MIME_TYPES)) {
					format = M3U;
				} else if (StreamTypeChecker.matches(connection, PlsParser.MIME_TYPES)) {
					format = PLS;
				} else if (StreamTypeChecker.matches(connection, AsxParser.MIME_TYPES)) {
					format = ASX;
				} else if (StreamTypeChecker.matches(connection, XspfParser.MIME_TYPES)) {
					format = XSPF;
				}
			}
			contents = readLimited(connection.getInputStream());
		} else {
			contents = readLimited(context.getAssets().open(location));
		}
		if (format == -1) {
			throw new IOException("Not a playlist file: " + location);
		}

		TrackInfoHolder playlist = new TrackInfoHolder(this, (byte) 0);
		playlist.url = location;
		Reader reader = new InputStreamReader(new ByteArrayInputStream(contents), "UTF-8");
		if (format == M3U) {
			M3uParser.parse(reader, playlist);
		} else if (format == PLS) {
			PlsParser.parse(reader, playlist);
		} else if (format == ASX) {
			AsxParser.parse(reader, playlist);
		} else {
			XspfParser.parse(reader, playlist);
		}
		for (Object item : playlist.items) {
			TrackInfoHolder entry = (TrackInfoHolder) item;
			if (entry.url.startsWith("/")) {
				entry.url = "file://" + entry.url;
			} else if (!entry.url.contains("://") && !FileUtils.isFileUrl(entry.url)) {
				entry.url = FileUtils.resolvePath(entry.url, location);
			}
		}
		return playlist;
	}

	private static int getFormat(String location) {
		String path = location.toLowerCase(Locale.US).replaceFirst("[?#].*$", "");
		for (int format = 0; format < ENDINGS.length; format++) {
			if (path.endsWith(ENDINGS[format])) {
				return format;
			}
		}
		return -1;
	}

	private static byte[] readLimited(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Stops once MAX_LENGTH bytes are held, so a longer file is cut; because each read
			// writes its whole count, the result can run past the limit by less than 8192 bytes.
			while (out.size() < MAX_LENGTH && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read fails, so every caller hands the stream over to
			// this method.
			in.close();
		}
	}
}

/*
 * Strips the parameters from a connection's content type and compares the bare type, ignoring
 * case, against each listed MIME type; an empty list matches nothing.
 */
package com.mivorio.dev220232.app214731;

import java.net.URLConnection;
import java.util.List;

/**
 * Tells whether a connection's content type is one of a list of MIME types.
 */
final class StreamTypeChecker {

	/**
	 * The content type is compared without its parameters and ignoring case, so
	 * "Audio/X-MpegURL; charset=utf-8" matches "audio/x-mpegurl".
	 */
	static boolean matches(URLConnection connection, List<String> mimeTypes) {
		String type = connection.getContentType();
		if (type == null) {
			// A connection that reports no content type matches no list.
			return false;
		}
		int semicolon = type.indexOf(';');
		if (semicolon >= 0) {
			type = type.substring(0, semicolon);
		}
		type = type.trim();
		for (String mimeType : mimeTypes) {
			if (mimeType.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
}

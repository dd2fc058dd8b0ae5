/*
 * Handles each download intent in turn on the IntentService worker thread. onStartCommand runs on
 * the main thread and lets a CANCEL reach the running transfer by setting its tracker's stopped
 * flag. The worker checks the target file, connects, checks the status code and MIME type, and
 * broadcasts DOWNLOADING. It then copies the body in 8192-byte blocks and ends with DOWNLOADED,
 * CANCELLED or ERROR. currentUri and tracker are the only state the two threads share, and they
 * are cleared after every request.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time on the worker thread, and reports by the
 * FileDownloader broadcasts that AudioCacheService$FileDownloaderReceiver maps onto cache states.
 * An answer whose MIME type is in UNACCEPTABLE_MIME_TYPES is refused, and an existing file is kept
 * unless OVERWRITE is set. A cancelled or failed download leaves no partial file behind.
 */
public class FileDownloader extends IntentService {
	/**
	 * Prefix of every extra name, shared with the senders and receivers of these intents.
	 */
	private static final String EXTRA = "com.mivorio.dev220232.app214731.extra.";
	private static final String BROADCAST = "com.mivorio.dev220232.app214731.FileDownloader.broadcast.";

	/**
	 * The uri being downloaded and its tracker; CANCEL for that uri stops the tracker.
	 */
	private volatile String currentUri;
	/**
	 * Volatile because the main thread reads these in onStartCommand while the worker sets and
	 * clears them.
	 */
	private volatile FileProgressTracker tracker;

	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here, on the main thread, since the worker is busy with the download.
		if (intent != null && "com.mivorio.dev220232.app214731.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
			final FileProgressTracker running = tracker;
			// A CANCEL for another uri, or one that arrives when nothing is running, has no
			// effect; it does not apply to a later download of the same uri.
			if (uri != null && uri.equals(currentUri) && running != null)
				running.stopped = true;
		}
		// CANCEL is still passed on so the IntentService accounts for its start id; onHandleIntent
		// then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || "com.mivorio.dev220232.app214731.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return; // handled in onStartCommand
		final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
		final String path = intent.getStringExtra(EXTRA + "TO_PATH");
		final boolean play = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		final File file = new File(path);
		// Checked before any connection is made: the existing file is left alone and no
		// DOWNLOADING is sent.
		if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			broadcastError(uri, "File already exists: " + path);
			return;
		}
		// Set only after the existence check, so a CANCEL can match from the connection attempt
		// onward.
		currentUri = uri;
		tracker = new FileProgressTracker(this, path);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			// Any status other than 200, for example 204 or 404, is an error and nothing is
			// written.
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(uri, "HTTP " + code + " for " + uri);
				return;
			}
			String type = connection.getContentType();
			// Parameters are cut off and the case lowered, so "Audio/MPEG; charset=x" becomes
			// "audio/mpeg". The refused list must therefore hold bare lower-case types, and a
			// missing type compares as the empty string.
			type = (type == null) ? "" : type.replaceFirst(";.*$", "").trim().toLowerCase(Locale.US);
			final ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if (refused != null && refused.contains(type)) {
				broadcastError(uri, "Unacceptable MIME type " + type + " for " + uri);
				return;
			}
			final Intent downloading = broadcast("DOWNLOADING", uri);
			downloading.putExtra(EXTRA + "TO_PATH", path);
			sendBroadcast(downloading);
			// A false result means the tracker asked to stop, so CANCELLED is sent instead of an
			// error.
			if (!write(connection.getInputStream(), file, tracker)) {
				file.delete();
				sendBroadcast(broadcast("CANCELLED", uri));
				return;
			}
			final Intent done = broadcast("DOWNLOADED", uri);
			done.putExtra(EXTRA + "TO_PATH", path);
			// AUTOPLAY is echoed back so the receiver can start playback once the download is
			// done.
			done.putExtra(EXTRA + "AUTOPLAY", play);
			sendBroadcast(done);
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, ends here, with the exception's toString
			// as the error message.
			file.delete();
			broadcastError(uri, e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
			// Cleared in finally, whichever way the download ended, so a late CANCEL for this uri
			// finds nothing to stop.
			currentUri = null;
			tracker = null;
		}
	}

	/**
	 * Copies in to file; false when the listener asked to stop before the end.
	 */
	private static boolean write(InputStream in, File file, ProgressListener listener) throws IOException {
		// The result of mkdirs is not checked; a folder that cannot be made surfaces as the
		// FileOutputStream's IOException.
		file.getParentFile().mkdirs();
		final OutputStream out = new FileOutputStream(file);
		try {
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// A true result stops the copy before this block is written, so the block just
				// read is discarded.
				if (listener.checkProgress(count))
					return false;
				out.write(buffer, 0, count);
				listener.addBytes(count);
			}
			return true;
		} finally {
			// Both streams close on every path, including the early return on a stop.
			out.close();
			in.close();
		}
	}

	/**
	 * Called by the tracker before each block is written.
	 */
	void reportProgress(String path, long numBytesToWrite, long totalBytes) {
		// Logs the size the file will have after this block, for example 16384 + 8192 logs 24576.
		Log.v("FileDownloader", path + ": " + (totalBytes + numBytesToWrite) + " bytes");
	}

	private Intent broadcast(String name, String uri) {
		// The action is BROADCAST plus the event name, such as ERROR, and every event carries
		// FROM_URI so receivers can find the cache entry.
		final Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", uri);
		return intent;
	}

	private void broadcastError(String uri, String message) {
		final Intent intent = broadcast("ERROR", uri);
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}

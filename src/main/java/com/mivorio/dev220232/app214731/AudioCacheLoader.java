/*
 * Loads the saved audio cache off the main thread and reports the outcome by broadcast. Each
 * request names a file in private storage. The file's contents are decoded by AudioCacheMap's
 * stream constructor, and the result is sent back with the same FILENAME extra so receivers can
 * tell which load finished.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map stored under FILENAME in private storage and broadcasts it with LOADED. A
 * file that does not exist yet loads as an empty map; a file that cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
		AudioCacheMap map;
		try {
			// A missing file makes openFileInput throw FileNotFoundException. Because that class
			// is a subclass of IOException, its catch has to come first, or a first run would
			// report ERROR instead of an empty map.
			final DataInputStream in = new DataInputStream(openFileInput(file));
			try {
				map = new AudioCacheMap(in);
			} finally {
				// Closing in finally releases the file even when decoding fails partway through.
				in.close();
			}
		} catch (FileNotFoundException e) {
			map = new AudioCacheMap();
		} catch (IOException e) {
			map = null;
		}
		final Intent result = new Intent();
		// A null map means ERROR, so LOADED always carries an AUDIO_CACHE extra.
		result.setAction("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", file);
		if (map != null)
			result.putExtra("com.mivorio.dev220232.app214731.extra.AUDIO_CACHE", map);
		sendBroadcast(result);
	}
}

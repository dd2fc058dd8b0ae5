/*
 * Saves an audio cache map handed over as the AUDIO_CACHE extra into FILENAME in private storage,
 * then broadcasts SAVED or ERROR along with FILENAME. The bytes written here are the layout
 * AudioCacheLoader reads back.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to FILENAME in private storage, replacing the file, and broadcasts
 * SAVED, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
		final AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev220232.app214731.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			// MODE_PRIVATE truncates any existing file, so a write that fails partway can leave it
			// incomplete.
			final DataOutputStream out = new DataOutputStream(openFileOutput(file, Context.MODE_PRIVATE));
			try {
				map.write(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = "ERROR";
		}
		// The action suffix is SAVED unless an IOException switched it to ERROR.
		final Intent done = new Intent("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", file);
		sendBroadcast(done);
	}
}

/*
 * Runs each request on the IntentService worker thread. It opens the source stream by item kind,
 * then derives the public directory and the MediaStore flags from the ringtone type. It stores the
 * file and its row by the route the API level requires, then makes the new row the default for
 * that type. Every request ends in one broadcast of PREFIX plus the result.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies the sound (a bundled
 * asset under AUDIO_FOLDER, a local file, or the cached copy of a remote track) into the type's
 * public directory, adds it to MediaStore with the type's flag and sets it as the default. The
 * outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	private static final String PREFIX = "com.mivorio.dev220232.app214731.SetRingtoneService.";

	public SetRingtoneService() {
		super(SetRingtoneService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = (AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// A missing type extra means TYPE_RINGTONE.
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays "ERROR" unless a content URI was created and set as the default, so caught
		// exceptions and a failed insert both report ERROR.
		String result = "ERROR";
		try {
			final String uri = item.getUri();
			final InputStream in;
			if (item.isAsset()) {
				// the same rule as the screens: the uri inside the playlist folder, if there is one
				in = getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + uri : uri);
			} else if (item.isDownloadable()) {
				final AudioCacheMap cache = new AudioCacheMap();
				in = new FileInputStream(new File(cache.getFileName(), cache.getDisplayName(uri)));
			} else {
				in = new FileInputStream(uri.replaceFirst("^file://", ""));
			}
			// TYPE_NOTIFICATION maps to the notifications directory, TYPE_ALARM to the alarms
			// directory, and any other type, TYPE_RINGTONE included, to the ringtones directory.
			final String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
					: (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			// The stored file keeps the source's last path segment, so "sounds/bell.mp3" is stored
			// as "bell.mp3".
			final String name = new File(uri).getName();
			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// For each of the three known types exactly one of these flags is true, and IS_MUSIC
			// is always false.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			final Uri sound;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// shared storage is written through MediaStore: the row first, then its file
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// When insert gives null, no file is written and sound stays null, so the result
				// stays ERROR.
				if (sound != null)
					copy(in, getContentResolver().openOutputStream(sound));
			} else {
				final File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				// Makes the public directory if it is missing; if it cannot be made, the
				// FileOutputStream below throws an IOException, which is reported as ERROR.
				file.getParentFile().mkdirs();
				copy(in, new FileOutputStream(file));
				// Before Q the row points at the copied file through DATA, so the copy has to
				// exist before the insert.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			if (sound != null) {
				// Needs permission to write system settings; without it, the SecurityException
				// caught below leaves the result as ERROR.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
				result = "RINGTONE_SET";
			}
		} catch (IOException e) {
			// reported as ERROR below
		} catch (SecurityException e) {
			// no permission to write the system settings or the media store
		}
		final Intent done = new Intent(PREFIX + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(done);
	}

	/**
	 * Closes both streams even when a read or write fails, so callers hand over ownership of both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}
}

package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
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
			final String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
					: (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			final File file = new File(Environment.getExternalStoragePublicDirectory(directory), new File(uri).getName());
			copy(in, file);

			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			final Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			// a sound set before has a row for the same file already
			getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			final Uri sound = getContentResolver().insert(table, values);
			if (sound != null) {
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

	private static void copy(InputStream in, File file) throws IOException {
		try {
			file.getParentFile().mkdirs();
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

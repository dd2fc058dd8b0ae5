/*
 * Dismisses the getting-track-info progress dialog, then shows a long toast saying the track info
 * could not be obtained.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final Audio21058 audio;

	TrackInfoErrorToast(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		audio.removeDialog(Audio21058.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}

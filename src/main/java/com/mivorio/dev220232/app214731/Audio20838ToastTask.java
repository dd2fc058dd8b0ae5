/*
 * Removes the loading dialog and shows a long toast saying track info could not be fetched; no
 * track-info fields change.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class Audio20838ToastTask implements Runnable {
	
	final Audio20838 audio;
	
	Audio20838ToastTask(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(Audio20838.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
	
}

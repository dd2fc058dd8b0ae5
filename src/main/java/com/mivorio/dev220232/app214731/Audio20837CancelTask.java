/*
 * When the track-info loading dialog is cancelled, cancels any running info task, clears the task
 * and pending item, and removes that dialog.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class Audio20837CancelTask implements DialogInterface.OnCancelListener {
	
	final Audio20837 audio;
	
	Audio20837CancelTask(final Audio20837 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio20837.clearInfoTask(audio);
			Audio20837.clearPendingInfoItem(audio);
			audio.removeDialog(Audio20837.DIALOG_GETTING_TRACK_INFO);
		}
	}

}

/*
 * When the track-info loading dialog is cancelled, cancels the pending info task, clears it and
 * the pending item, and removes that dialog.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class Audio20838CancelTask implements DialogInterface.OnCancelListener {
	
	final Audio20838 audio;
	
	Audio20838CancelTask(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.pendingInfoTask != null) {
			audio.pendingInfoTask.cancel(true);
			Audio20838.clearInfoTask(audio);
			Audio20838.clearPendingInfoItem(audio);
			audio.removeDialog(Audio20838.DIALOG_GETTING_TRACK_INFO);
		}
	}

}

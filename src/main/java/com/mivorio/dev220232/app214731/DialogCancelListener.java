/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, undoing the true value
 * set before DIALOG_TRACK_INFO is shown.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

/**
 * Track information cancel listener.
 *  
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio21058 audio;

	DialogCancelListener(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}

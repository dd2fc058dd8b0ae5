package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so it is not treated as still open.
 */
final class Audio20838DismissListener implements DialogInterface.OnCancelListener {
	
	final Audio20838 audio;
	
	Audio20838DismissListener(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}

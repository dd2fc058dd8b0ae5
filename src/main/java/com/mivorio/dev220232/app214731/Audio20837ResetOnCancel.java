package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so later code does not treat it as
 * still open.
 */
final class Audio20837ResetOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio20837 audio;
	
	Audio20837ResetOnCancel(final Audio20837 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}

/*
 * Clears showingTrackInfo when a dialog button is pressed, so later code does not treat it as
 * still open.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class Audio20837ResetOnClick implements DialogInterface.OnClickListener {
	
	final Audio20837 audio;
	
	Audio20837ResetOnClick(final Audio20837 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		audio.showingTrackInfo = false;
	}

}

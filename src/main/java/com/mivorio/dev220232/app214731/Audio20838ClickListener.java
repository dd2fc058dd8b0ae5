/*
 * Clears showingTrackInfo when a dialog button is pressed, so the track-info dialog is not treated
 * as still open.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class Audio20838ClickListener implements DialogInterface.OnClickListener {
	
	final Audio20838 audio;
	
	Audio20838ClickListener(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		audio.showingTrackInfo = false;
	}

}

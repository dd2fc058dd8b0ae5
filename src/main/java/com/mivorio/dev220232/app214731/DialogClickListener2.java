/*
 * Clears showingTrackInfo on any button click, whatever the which value, so the flag no longer
 * marks the Track Info dialog as open.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

/**
 * Track information button click listener.
 *  
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio21058 audio;

	DialogClickListener2(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}

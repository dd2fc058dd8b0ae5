package com.mivorio.dev220232.app214731;

import android.view.View;

/**
 * Each run shows or hides timeCurrent by blinkOn and then flips it, so repeated runs alternate.
 * With no view the flag is not flipped.
 */
final class Audio20870BlinkTask implements Runnable {
	
	final Audio20870 audio;
	
	Audio20870BlinkTask(final Audio20870 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.timeCurrent != null) {
			if (audio.blinkOn) {
				audio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			audio.blinkOn = !audio.blinkOn;
		}
	}
	
}

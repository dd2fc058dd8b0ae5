package com.mivorio.dev220232.app214731;

import android.view.View;

/**
 * Each run shows or hides timeCurrentView by blinkOn and then flips it, so repeated runs alternate.
 * With no view the flag is not flipped.
 */
final class Audio20838BlinkTask implements Runnable {
	
	final Audio20838 audio;
	
	Audio20838BlinkTask(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkOn) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkOn = !audio.blinkOn;
		}
	}
	
}

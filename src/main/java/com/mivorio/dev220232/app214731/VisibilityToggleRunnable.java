package com.mivorio.dev220232.app214731;

import android.view.View;

/**
 * Runnable to change the visibility of the current time text view.
 *  
 */
final class VisibilityToggleRunnable implements Runnable {
	
	final Audio21058 audio;

	VisibilityToggleRunnable(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.currentTimeView != null)
		{
			// blinkOn names the state to apply next: true shows the view, false hides it,
			// then it flips. A null view leaves the flag unchanged.
			if (audio.blinkOn)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);

			audio.blinkOn = !audio.blinkOn;
		}
	}
}

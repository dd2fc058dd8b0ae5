package com.mivorio.dev220232.app214731;

/**
 * Updates the progress bar and time text, then reposts itself every 1000 ms while playing. Once
 * playback stops, no further run is posted.
 */
final class Audio20870ProgressTask implements Runnable {
	
	final Audio20870 audio;
	
	Audio20870ProgressTask(final Audio20870 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.progressBar != null) {
				final int pos = audio.audioService.getCurrentPosition();
				// -1 means no position is known, and the text shows 0:00.
				if (pos != -1) {
					audio.progressBar.setProgress(pos);
					audio.updateProgressText(Audio20870.getTimeString(pos));
				} else {
					audio.progressBar.setProgress(pos);
					audio.updateProgressText("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.progressBar.postDelayed(audio.progressRunnable, 1000);
				}
			} else {
				// With no progress bar, pending progress callbacks are removed.
				audio.killProgressCallbacks();
			}
		}
	}
	
}

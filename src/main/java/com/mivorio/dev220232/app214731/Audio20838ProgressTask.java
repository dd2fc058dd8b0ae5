/*
 * Copies the audio service's position to the seek bar and time text, reposting itself after 1000
 * ms only while playing, so the loop ends once playback stops.
 */
package com.mivorio.dev220232.app214731;

final class Audio20838ProgressTask implements Runnable {
	
	final Audio20838 audio;
	
	Audio20838ProgressTask(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int pos = audio.audioService.getCurrentPosition();
				// A position of -1 is passed to the bar unchanged but shown as 0:00.
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.updateProgressText(DurationFormatter.format(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.updateProgressText("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressTask, 1000);
				}
			} else {
				// With no progress bar, no further run is posted.
				audio.killProgressCallbacks();
			}
		}
	}
	
}

package com.mivorio.dev220232.app214731;

/**
 * Runnable to update the seek bar position as the current audio 
 * progresses.  The progress runnable is posted again every second 
 * as long as the AudioService is in a playing state.  If it gets 
 * stopped for any reason, this loop will halt until it is started 
 * again.
 *  
 */
final class ProgressUpdateRunnable3 implements Runnable {
	
	final Audio21058 audio;

	ProgressUpdateRunnable3(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int position = audio.audioService.getCurrentPosition();

				// -1 means no position is available. The seek bar still receives -1, and the time
				// reads 0:00.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					Audio21058.showCurrentTime(audio, Audio21058.formatTime(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					Audio21058.showCurrentTime(audio, "0:00");
				}

				// Reposts audio.progressRunnable rather than this instance, so the loop continues
				// only while that field refers to this runnable.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
			}
		}
	}
}

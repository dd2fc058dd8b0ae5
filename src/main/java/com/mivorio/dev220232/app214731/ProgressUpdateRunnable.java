/*
 * Refreshes the Audio20872 seek bar and current time label from the player service's position, and
 * reposts itself while playback continues. With no seek bar it calls updateControls instead, and
 * with no service it does nothing.
 */
package com.mivorio.dev220232.app214731;

final class ProgressUpdateRunnable implements Runnable {
    final Audio20872 audio;

    ProgressUpdateRunnable(Audio20872 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progress = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    String pos = DurationFormatter.format(progress);
                    audio.setTimeCurrent(pos);
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Reposts audio.progressRunnable after 1000 ms, but only while playing.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // No seek bar yet, so the controls are updated and no repost is scheduled.
                Audio20872.updateControls();
            }
        }
    }
}

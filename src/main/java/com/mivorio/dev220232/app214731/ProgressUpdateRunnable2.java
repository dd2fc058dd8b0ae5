/*
 * Copies the service's playback position into the seek bar and time text. While the service is
 * playing, it posts the activity's updateRunnable again one second later, so polling stops once
 * playback stops.
 */
package com.mivorio.dev220232.app214731;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio21056 activity;

        ProgressUpdateRunnable2(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getCurrentPosition();

                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted value.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    Audio21056.updateTimeText(activity, DurationFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    Audio21056.updateTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.updateRunnable, 1 * 1000);
                }
            } else {
                // With no seek bar, it refreshes the playback state instead and posts nothing.
                Audio21056.refreshPlaybackState();
            }
        }
    }
}

/*
 * Refreshes the activity's progress bar and time text from the audio service, then reposts itself
 * every second while playback continues. A single post therefore keeps the loop going until
 * playback stops.
 */
package com.mivorio.dev220232.app214731;

final class ProgressUpdater implements Runnable {
    final Audio20837 activity;

    ProgressUpdater(Audio20837 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.progressBar != null)
            {
                int position = activity.audioService.getCurrentPosition();
                // -1 means there is no position: the bar still receives -1, but the text shows
                // 0:00.
                if (position != -1)
                {
                    activity.progressBar.setProgress(position);
                    activity.updateProgressText(DurationFormatter.format(position));
                }
                else
                {
                    activity.progressBar.setProgress(position);
                    activity.updateProgressText("0:00");
                }
                if (activity.audioService.isPlaying())
                {
                    // activity.progressUpdater is posted through the bar's handler to run again
                    // 1000 ms later.
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
            else
            {
                // Without a progress bar, any pending progress callbacks are cancelled instead.
                Audio20837.killProgressCallbacks();
            }
        }
    }
}

/*
 * Cancel handler for the Audio20870 "getting track info" dialog. It stops the running info task
 * and clears the pending item and task state, then removes the dialog. If no task is set it does
 * nothing.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Audio20870 audio;
    CancelTrackInfoListener(Audio20870 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is already running.
            audio.trackInfoTask.cancel(true);
            Audio20870.clearPendingInfoItem(audio);
            Audio20870.clearInfoTask(audio);
            audio.removeDialog(Audio20870.DIALOG_GETTING_TRACK_INFO);
        }
    }
}

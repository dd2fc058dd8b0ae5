/*
 * Cancel handler for the Audio20872 "loading track info" dialog. It stops the running info task
 * and clears the pending item and task state, then removes the dialog. If no task is set it does
 * nothing.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class CancelTrackInfoListener2 implements DialogInterface.OnCancelListener {
    final Audio20872 audio;
    CancelTrackInfoListener2(Audio20872 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is already running.
            audio.trackInfoTask.cancel(true);
            Audio20872.clearPendingInfoItem(audio);
            Audio20872.clearInfoTask(audio);
            audio.removeDialog(Audio20872.DIALOG_LOADING_TRACK_INFO);
        }
    }
}

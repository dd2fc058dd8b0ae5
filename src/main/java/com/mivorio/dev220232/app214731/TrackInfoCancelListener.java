/*
 * When the dialog is cancelled while a track-info task is pending, it cancels that task with true,
 * clears the activity's task and pending item, and removes dialog id 3.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio21056 activity;

        TrackInfoCancelListener(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling does nothing.
        if (activity.pendingInfoTask != null) {
            activity.pendingInfoTask.cancel(true);
            Audio21056.clearInfoTask(activity);
            Audio21056.clearPendingInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}

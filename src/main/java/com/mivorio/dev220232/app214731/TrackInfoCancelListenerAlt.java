/*
 * When the dialog is cancelled while a track-info task is pending, it cancels that task with true,
 * clears the activity's task and pending item, and removes the GETTING_TRACK_INFO dialog.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class TrackInfoCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio21057 activity;

        TrackInfoCancelListenerAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling does nothing.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio21057.clearInfoTask(activity);
            Audio21057.clearPendingInfoItem(activity);
            activity.removeDialog(Audio21057.GETTING_TRACK_INFO);
        }
    }
}

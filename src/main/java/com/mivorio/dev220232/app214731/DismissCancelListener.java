/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled rather than
 * closed through a button.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio21056 activity;

        DismissCancelListener(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
                activity.showingTrackInfo = false;
    }
}

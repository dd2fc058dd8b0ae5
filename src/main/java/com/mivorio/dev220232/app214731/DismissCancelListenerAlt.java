/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled rather than
 * closed through a button.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio21057 activity;

        DismissCancelListenerAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
                activity.showingTrackInfo = false;
    }
}

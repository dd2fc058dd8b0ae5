/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * the button id is ignored.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio21056 activity;

        DialogClickListener(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
                activity.showingTrackInfo = false;
    }
}

/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * the button id is ignored.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio21057 activity;

        DialogClickListenerAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
                activity.showingTrackInfo = false;
    }
}

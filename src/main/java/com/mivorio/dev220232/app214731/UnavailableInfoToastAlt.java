/*
 * Closes the GETTING_TRACK_INFO dialog and shows a long toast saying that track info for the item
 * could not be obtained.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class UnavailableInfoToastAlt implements Runnable {
    final Audio21057 activity;

        UnavailableInfoToastAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio21057.GETTING_TRACK_INFO);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog id 3 and shows a long toast saying that track info for the item could not be
 * obtained.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class UnavailableInfoToast implements Runnable {
    final Audio21056 activity;

        UnavailableInfoToast(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}

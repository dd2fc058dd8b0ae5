/*
 * Closes the progress dialog and shows a long toast saying that track info could not be loaded for
 * the item.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class UnableToLoadRunnable implements Runnable {
    final Audio20837 activity;
    UnableToLoadRunnable(Audio20837 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        // 3 is the progress dialog
        activity.removeDialog(Audio20837.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}

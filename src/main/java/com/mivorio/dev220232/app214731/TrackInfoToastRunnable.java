/*
 * Closes the Audio20870 "getting track info" dialog and shows a long toast saying track info could
 * not be read.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Audio20870 audio;

    TrackInfoToastRunnable(Audio20870 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio20870.DIALOG_GETTING_TRACK_INFO);
        // The activity serves as the toast's context, so it must be a valid Context when this
        // runs.
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}

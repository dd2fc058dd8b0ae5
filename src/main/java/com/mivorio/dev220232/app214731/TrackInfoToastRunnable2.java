/*
 * Closes the Audio20872 "loading track info" dialog and shows a long toast saying track info could
 * not be read.
 */
package com.mivorio.dev220232.app214731;

import android.widget.Toast;

final class TrackInfoToastRunnable2 implements Runnable {
    final Audio20872 audio;

    TrackInfoToastRunnable2(Audio20872 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio20872.DIALOG_LOADING_TRACK_INFO);
        // The activity is used as the toast context; LENGTH_LONG keeps the message up longer than
        // LENGTH_SHORT.
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}

/*
 * Clears the Audio20870 showingTrackInfo flag when a button of the track info dialog is clicked,
 * whichever button it is.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio20870 audio;

    DismissOnClickListener(Audio20870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}

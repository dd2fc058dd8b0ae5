/*
 * Clears the Audio20870 showingTrackInfo flag when the track info dialog is cancelled by back
 * press or an outside tap.
 */
package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio20870 audio;

    DismissOnCancelListener(Audio20870 audio) {
        this.audio = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}

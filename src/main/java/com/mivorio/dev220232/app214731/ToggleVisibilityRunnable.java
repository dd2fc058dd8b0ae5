/*
 * Flips the Audio20872 current time view between VISIBLE and INVISIBLE on each run. It does
 * nothing while that view is null.
 */
package com.mivorio.dev220232.app214731;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio20872 audio;
    ToggleVisibilityRunnable(Audio20872 audio) {
        this.audio = audio;
    }
    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.hidden) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only when the view exists, so hidden keeps matching what is on
            // screen; two runs restore the starting state.
            audio.hidden = !audio.hidden;
        }
    }
}

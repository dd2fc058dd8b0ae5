/*
 * Each run shows or hides the activity's currentTimeView according to blinkOn and then flips the
 * flag, so posting it over and over makes the view blink.
 */
package com.mivorio.dev220232.app214731;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio21057 activity;

        BlinkRunnableAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If there is no time view, nothing changes and blinkOn keeps its value.
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            activity.blinkOn = !activity.blinkOn;
        }
    }
}

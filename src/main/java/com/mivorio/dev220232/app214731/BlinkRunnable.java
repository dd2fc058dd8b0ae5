/*
 * Each run shows or hides the activity's current-time view according to blinkOn and then flips the
 * flag, so posting it over and over makes the view blink.
 */
package com.mivorio.dev220232.app214731;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio21056 activity;

        BlinkRunnable(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If there is no time view, nothing changes and blinkOn keeps its value.
        if (activity.timeCurrentView != null) {
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            activity.blinkOn = !activity.blinkOn;
        }
    }
}

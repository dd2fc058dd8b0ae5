/*
 * Each run shows or hides the blinking view according to the activity's blinkOn flag and then
 * inverts the flag. It posts nothing itself, so blinking needs repeated scheduling.
 */
package com.mivorio.dev220232.app214731;

import android.view.View;

final class ViewBlinker implements Runnable {
    final Audio20837 activity;
    ViewBlinker(Audio20837 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // While no view is set, nothing changes, and that includes the flag.
        if (this.activity.blinkingView != null)
        {
            if (this.activity.blinkOn)
            {
                this.activity.blinkingView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.blinkingView.setVisibility(View.INVISIBLE);
            }
            // flag is the inverse of blinkOn, so a view shown on this run is hidden on the next.
            boolean flag;
            if (!this.activity.blinkOn)
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
            this.activity.blinkOn = flag;
        }
    }
}

/*
 * Receives the ringtone service's success and error broadcasts while the Audio21056 screen is
 * started. Both actions are matched, but neither changes anything on screen.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21056$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio21056 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Neither result needs handling on this screen.
        if ("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    /**
     * Keeps the activity reference the other receivers also hold.
     */
    public Audio21056$SetRingtoneReceiver(final Audio21056 activity) {
        super();
        this.activity = activity;
    }
}

/*
 * Listens for audio cache broadcasts while the Audio21056 screen is started and takes no action on
 * any of them.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21056$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio21056 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}

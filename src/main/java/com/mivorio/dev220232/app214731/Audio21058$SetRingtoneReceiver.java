/*
 * Listens for the ringtone service's success and error actions, registered by Audio21058 in
 * onStart and unregistered in onStop, and takes no action for either one.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21058$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio21058 activity;

    public Audio21058$SetRingtoneReceiver(Audio21058 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}

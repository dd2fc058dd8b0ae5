/*
 * Listens for the ringtone service's success and error broadcasts, which the activity registers it
 * for in onStart, and does nothing for either; the activity passed to its constructor is only
 * stored.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21057$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio21057 activity;

	public Audio21057$SetRingtoneReceiver(Audio21057 activity) {
		this.activity = activity;
	}

    @Override
   	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Do nothing...
		}
		else if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action)) {
			// Errors are ignored.
		}
	}
}

/*
 * Receives the ringtone service's success and error broadcasts after setAsSound starts that
 * service. It is registered in onStart and unregistered in onStop, and neither outcome changes the
 * screen.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20872$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio20872 activity;

	public Audio20872$SetRingtoneReceiver(Audio20872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		if ("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action)) {

			// Nothing is shown once the sound is set.

		} else if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action)) {

			// Errors are not reported here.

		}
		
	}

}

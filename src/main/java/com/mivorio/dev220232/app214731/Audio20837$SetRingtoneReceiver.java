/*
 * Receives the ringtone service's success and error broadcasts for one Audio20837 instance; both
 * branches are empty, so neither result changes anything on screen.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's result and error actions, and unregistered in
 * onStop.
 */
public class Audio20837$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio20837 activity;

	public Audio20837$SetRingtoneReceiver(Audio20837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}

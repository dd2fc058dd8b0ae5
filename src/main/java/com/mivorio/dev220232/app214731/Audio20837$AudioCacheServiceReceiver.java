/*
 * Receives the cache-service broadcasts Audio20837 registers in onStart; the activity field is
 * assigned there right after this no-argument constructor runs.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent it receives.
 */
public class Audio20837$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio20837 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}

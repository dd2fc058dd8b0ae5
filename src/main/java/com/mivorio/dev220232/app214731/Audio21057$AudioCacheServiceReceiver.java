/*
 * Receives the audio cache broadcasts that the activity registers it for in onStart and takes no
 * action on any of them; the activity sets its activity field right after constructing it.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21057$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio21057 activity;
	
    @Override
   	public void onReceive(Context context, Intent intent) {
	}
}

/*
 * Receives audio-cache broadcasts for the activity, which sets the activity field after
 * construction; onReceive currently ignores every broadcast.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20870$AudioCacheServiceReceiver
      extends BroadcastReceiver {

   Audio20870 activity;
   
   @Override
   public void onReceive(Context context, Intent intent) {
   }

}

/*
 * Receives the ringtone service's completion and error broadcasts; the activity registers it in
 * onStart and unregisters it in onStop. onReceive tests the action against both names but takes no
 * action for either.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20870$SetRingtoneReceiver
      extends BroadcastReceiver {

   final Audio20870 activity;
   
   public Audio20870$SetRingtoneReceiver(Audio20870 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if (!"com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET".equals(action)) {
         if ("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR".equals(action)) {
         }
      }
      
   }

}

/*
 * Relays playback broadcasts from the audio service into the activity's list, seek bar, time label
 * and status line. The activity creates one in onStart, registers it for the state, position,
 * now-playing text, track and error actions, and unregisters it in onStop. Every update is skipped
 * unless the activity's playlist matches the one the service holds, so broadcasts about another
 * screen's playlist leave this one untouched.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio20870$AudioServiceReceiver
      extends BroadcastReceiver {
   
   final Audio20870 activity;
   
   public Audio20870$AudioServiceReceiver(Audio20870 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if (activity.isPlayingPlaylist()) {
         if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action)) {
            @SuppressWarnings("unused")
            String stateText = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
            @SuppressWarnings("unused")
            int playerSource = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);
            
            // Redrawing the rows makes them re-read playback state; the adapter is still null
            // until restoreListState has created it.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
            
         } else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action)) {
            // seekBar is cleared in onStop, so a position broadcast arriving afterwards takes the
            // updateProgress path instead of touching a released view.
            if (activity.seekBar != null) {
               int newPosition = intent.getIntExtra(
                     "com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(newPosition);
               activity.setTimeText(Audio20870.formatTime(newPosition));
            } else {
               Audio20870.updateProgress();
            }
         } else if ("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio20870.updateNowPlayingText();
         } else if ("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do on a track change
         } else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action)) {
            // A broadcast without a message is ignored, so the status line keeps its previous
            // text.
            String msg = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
            if (msg != null) {
               activity.setStatusText(msg);
            }
         }
      }
   }

}

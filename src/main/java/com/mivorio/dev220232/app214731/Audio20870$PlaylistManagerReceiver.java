/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes on the user's current repeat and shuffle modes, is synced to the
 * playback service and redrawn. A failed load triggers expandPlaylist, and the expanded and
 * expansion-error cases stop the progress spinner that expandPlaylist started. Saved notices need
 * no work. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20870$PlaylistManagerReceiver
      extends BroadcastReceiver {
   
   final Audio20870 activity;
   
   public Audio20870$PlaylistManagerReceiver(Audio20870 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      
      if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action)) {
         // Evaluated before the playlist is replaced: the service should take the new list only if
         // it has none yet or still holds a playlist matching the old one, so a service busy with
         // another screen's list is left alone.
         boolean playerUsesPlaylist =
            ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                  activity.audioService.getPlaylist().matches(activity.playlist)));
         
         // Read first so that the user's stored modes override whatever the loaded playlist
         // carried.
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         
         Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra(
               "com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            // Order matters: sync keeps the service's current track, restoreListState rebuilds the
            // adapter and scroll position from the new list, and the save writes it back to
            // Audio20870_playlist.json.
            activity.syncWithService(activity.playlist);
            activity.restoreListState(activity.getListView());
            activity.savePlaylist();
            
            if (playerUsesPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.applyPlaylist();
            }
            
            Audio20870.updateButtons();
            Audio20870.updateProgress();
         }
      } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // No stored playlist was available, so build one from the resource arrays; expandPlaylist
         // also starts the spinner that the branches below hide.
         activity.expandPlaylist();
      } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
         // Same service check as the loaded case, again taken before the playlist is swapped. No
         // save happens here because the expand request already asked the manager to save after
         // expanding.
         boolean playerUsesPlaylist =
            ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                  activity.audioService.getPlaylist().matches(activity.playlist)));
         
         RepeatMode repeatMode = activity.getRepeatMode();
         ShuffleMode shuffleMode = activity.getShuffleMode();
         
         Playlist newPlaylist = (Playlist)intent.getParcelableExtra(
               "com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
         if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setShuffleMode(shuffleMode);
            activity.syncWithService(activity.playlist);
            activity.restoreListState(activity.getListView());
            
            if (playerUsesPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.applyPlaylist();
            }
            
         }
         
         // Hidden even when no playlist came back, so the spinner never stays running after an
         // expansion finishes.
         activity.hideProgress();
      } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
         // Nothing to do here
      } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.ERROR"
            .equals(action)) {
         String statusText = intent.getStringExtra(
               "com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            // valueOf throws IllegalArgumentException for a status name that is not a
            // PlaylistStatus constant. Only ERROR_EXPANDING needs UI work here: it stops the
            // spinner.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideProgress();
                  break;
                  
               default:
                  // Nothing to do
                  break;
            }
         }
      }
   }

}

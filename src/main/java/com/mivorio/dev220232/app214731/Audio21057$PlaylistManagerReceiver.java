/*
 * Applies the playlist manager service's replies to the activity. A loaded or expanded playlist
 * replaces the activity's playlist and gets the repeat and shuffle modes the activity currently
 * reports. It is then handed to the audio service with the current track carried over, and rebound
 * to the list at the saved scroll position. A "not loaded" reply starts an expansion, whose reply
 * later arrives here as PLAYLIST_EXPANDED or ERROR. Both of those clear the refresh spinner shown
 * by expandPlaylist, and save confirmations need no action.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21057$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio21057 activity;
	
	public Audio21057$PlaylistManagerReceiver(Audio21057 activity) {
		this.activity = activity;
	}
	
    @Override
   	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	            	// This is computed before activity.playlist is replaced, so it compares the
	            	// service against the old playlist. A service with no playlist counts as
	            	// playing, so it also receives the new one.
	            	boolean isPlaylistPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

	                // The modes come from the activity rather than from the parcel, so settings
	                // the user changed while the manager was working are kept.
	                RepeatMode mode = activity.getRepeatMode();
	                ShuffleMode shuffleMode = activity.getShuffleMode();
				
    			Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
    			if (playlist != null) {
    				// The assignment comes before syncServicePlaylist because that method compares
    				// the service's playlist with activity.playlist.
    				activity.playlist = playlist;
    			    activity.playlist.setRepeatMode(mode);
        			activity.playlist.setShuffleMode(shuffleMode);
            		
        			activity.syncServicePlaylist(activity.playlist);
                    
                    // Rebinds the list adapter to the new playlist and scrolls back to the row
                    // stored by saveListPosition.
                    activity.restoreListPosition(activity.getListView());
                    
                	// Only the load branch saves here, because the expand request built by
                	// expandPlaylist already carries SAVE_AFTER_EXPANDING.
                	activity.savePlaylist();
                	
                    if (isPlaylistPlaying) {
						// isPlaylistPlaying being true implies that audioService was non-null when
						// it was computed.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
                    }
                    
                    Audio21057.updatePlaylistInfo();
                    Audio21057.updatePlayerControls();
    			}
    		}
    		else if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// Expand it for the first time...
    			activity.expandPlaylist();
    		}
    		else if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	            	// Same check as in the load branch, again taken before the playlist is
	            	// swapped.
	            	boolean isPlaylistPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

	                RepeatMode mode = activity.getRepeatMode();
	                ShuffleMode shuffleMode = activity.getShuffleMode();
				
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
    				activity.playlist = playlist;
        		activity.playlist.setRepeatMode(mode);
        		activity.playlist.setShuffleMode(shuffleMode);

        		activity.syncServicePlaylist(activity.playlist);

                activity.restoreListPosition(activity.getListView());
                
                if (isPlaylistPlaying) {
                	activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                
			}
			
			// Runs even when the parcel is missing, so the spinner does not stay up after an
			// expansion reply.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.ERROR".equals(action)) {
            	String statusString = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
            	if (statusString != null) {
	                // valueOf throws IllegalArgumentException if the status string is not an exact
	                // constant name. Only ERROR_EXPANDING has any effect.
	                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	                switch (status) {
				case ERROR_EXPANDING:
    				activity.hideRefreshProgress();
					break;
					
				default:
					break;
	                }
            	}
		}
	}
}

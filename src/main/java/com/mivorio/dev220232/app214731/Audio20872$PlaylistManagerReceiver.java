/*
 * Installs playlists delivered by the playlist manager service into the activity. A loaded or
 * expanded playlist replaces the activity's playlist and takes the activity's repeat and shuffle
 * modes. It is then synced with the audio service and shown in the list. A failed load starts
 * expansion from the resource arrays, and expansion outcomes hide the refresh spinner.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio20872$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio20872 activity;

	public Audio20872$PlaylistManagerReceiver(Audio20872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// This is checked against the old playlist, before it is replaced. It is true when the
			// service has no playlist or is on this screen's playlist, and in that case the
			// service is given the new playlist too.
			boolean serviceOnMyPlaylist = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			// The activity's current modes override those carried by the received playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;		
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncWithService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Only a loaded playlist is saved here; expandPlaylist already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				
				if (serviceOnMyPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
			}

		} else if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// With no saved playlist to load, the playlist is built from the resource arrays
			// through the manager.
			activity.expandPlaylist();

		} else if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean serviceOnMyPlaylist = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;		
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncWithService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				
				if (serviceOnMyPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
			}
			
			activity.hideProgress();
			
		} else if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String statusString = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a status name that PlaylistStatus lacks; only ERROR_EXPANDING
				// stops the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				}
			}
			
		}
		
	}
	
}

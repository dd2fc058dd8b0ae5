/*
 * Applies the playlist manager's broadcasts to Audio20837. LOADED and EXPANDED replace
 * activity.playlist with the parcelled one, reapply the activity's repeat and shuffle modes, sync
 * it to the service and rebind the list. Both then hand it to the service when the service held
 * the previous list or none. LOADED also asks for a save, NOT_LOADED falls back to expanding from
 * resources, and EXPANDED or an ERROR_EXPANDING error clears the refresh spinner. SAVED is
 * received with no effect.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity and keeps the bound service in step with them.
 */
public class Audio20837$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio20837 activity;

	public Audio20837$PlaylistManagerReceiver(Audio20837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Replace our current playlist with the updated one, handling any service synchronisation required.
			boolean audioServicePlaying = false;
			// Checked before activity.playlist is replaced, because the comparison has to be made
			// against the old playlist.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				// Our service is the one that is synced to our playlist, or else no playlist.
				audioServicePlaying = true;
			}
			// The modes are read before the swap so the new playlist takes the activity's
			// settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
			// Without a playlist in the broadcast nothing is replaced, and the service keeps
			// whatever it had.
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				// The repeat and shuffle settings come from the activity, not from the loaded
				// playlist.
				activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setShuffleMode(shuffleMode);
				// syncPlaylist may carry the playing track's index into the new list and give it
				// the service's player type, before the list view is pointed at it.
				activity.syncPlaylist(activity.playlist);
				activity.restoreListPosition(activity.getListView());
				// A loaded playlist is saved again here, whereas an expanded one is saved by the
				// manager itself.
				activity.savePlaylist();
				// The flag was computed against the old list, so a service that was playing some
				// other list is left untouched.
				if (audioServicePlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
		}
		else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With nothing loaded, the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean audioServicePlaying = false;
			// The same check as for LOADED, again made before the playlist is replaced.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				// Our service is the one that is synced to our playlist, or else no playlist.
				audioServicePlaying = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null)
			{
				// No save request follows here, unlike LOADED.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncPlaylist(activity.playlist);
				activity.restoreListPosition(activity.getListView());
				if (audioServicePlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// Outside the null check, so the spinner stops after any expansion broadcast, even one
			// with no playlist.
			activity.hideProgress();
		}
		else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
			// A broadcast without a status leaves the spinner as it is.
			if (statusString != null)
			{
				// valueOf throws IllegalArgumentException for a status that is not a
				// PlaylistStatus constant. Only ERROR_EXPANDING stops the spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				// Other error statuses reach the default branch and change nothing.
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}

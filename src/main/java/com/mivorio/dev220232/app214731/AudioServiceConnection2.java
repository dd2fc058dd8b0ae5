package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback that is used to handle the connection to the AudioService.
 *  
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Audio21058 audio;

	AudioServiceConnection2(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// We've bound to AudioService, cast the IBinder and get the service instance
		WeakBinder binder = (WeakBinder) service;
		// The service must hand back a WeakBinder, or this cast throws ClassCastException.
		audio.audioService = (AudioService) binder.getTarget();
		audio.isBound = true;

		if ((audio.playlist != null) && (audio.audioService != null)) 
		{
			Playlist tempPlaylist = audio.audioService.getPlaylist();
			// An empty or missing service playlist means nothing is loaded, so this activity's
			// list is given to the service.
			if ((tempPlaylist == null) || (tempPlaylist.size() == 0))
			{
				// Currently not playing, start playing as soon as it's ready.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.applyPlaylist();
				audio.audioService.setDebugEnabled(Audio21058.isDebugEnabled());
			} 
			else
			{
				// Currently playing
				if (audio.playlist.matches(tempPlaylist))
				{
					// Adopting the service's instance lets the activity, adapter and service share
					// one playlist. A playlist that doesn't match is left playing, and this
					// activity keeps its own.
					audio.playlist = tempPlaylist;
					
					audio.audioService.applyPlaylist();
					audio.audioService.setDebugEnabled(Audio21058.isDebugEnabled());
					
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(tempPlaylist);
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// audioService keeps its last value; only isBound is cleared.
		audio.isBound = false;
	}
}

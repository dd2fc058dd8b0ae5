/*
 * On connect, takes the audio service from the binder, marks it bound, refreshes progress and
 * reconciles playlists: an absent or empty service playlist gets the activity's, and a matching
 * one is adopted by the activity and adapter.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio20870ServiceConnection implements ServiceConnection {
	
	final Audio20870 audio;
	
	Audio20870ServiceConnection(final Audio20870 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		audio.audioService = (AudioService) ((WeakBinder) service).getTarget();
		audio.serviceBound = true;
		audio.updateProgress();
		if ((audio.playlist != null) && (audio.audioService != null)) {
			final Playlist saved = audio.audioService.getPlaylist();
			// A non-empty service playlist that does not match is left alone, and nothing is
			// applied.
			if ((saved == null) || (saved.size() == 0)) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.applyPlaylist();
				audio.audioService.setDebugEnabled(audio.isDebugEnabled());
			} else {
				if (audio.playlist.matches(saved)) {
					// Sharing the service's instance keeps activity, adapter and service on one
					// playlist object.
					audio.playlist = saved;
					audio.audioService.applyPlaylist();
					audio.audioService.setDebugEnabled(audio.isDebugEnabled());
					final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(saved);
					}
				}
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
	
}

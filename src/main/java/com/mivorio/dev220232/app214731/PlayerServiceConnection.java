/*
 * Binds an Audio20872 activity to the player service and brings the two playlists into agreement
 * when the connection comes up. The service reference is unwrapped from a WeakBinder, the bound
 * flag is set, and the controls are updated. An empty service is then given the activity's
 * playlist. A service already holding an equal playlist keeps its own instance, and the activity
 * and list adapter switch to it. A service holding a different non-empty playlist is left alone.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio20872 audio;
    PlayerServiceConnection(Audio20872 audio) {
        this.audio = audio;
    }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a WeakBinder whose target is an AudioService, or the cast throws.
        audio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        audio.serviceBound = true;
        Audio20872.updateControls();
        if (audio.playlist != null && audio.audioService != null) {
            Playlist activePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist takes the activity's playlist, which is then
            // applied with the current debug setting.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setDebugEnabled(Audio20872.isDebugEnabled());
            } else if (audio.playlist.matches(activePlaylist)) {
                audio.playlist = activePlaylist;
                audio.audioService.applyPlaylist();
                audio.audioService.setDebugEnabled(Audio20872.isDebugEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activePlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here.
        audio.serviceBound = false;
    }
}

/*
 * Keeps the activity linked to the bound audio service by storing the service and a bound flag,
 * and reconciles playlists on connect. An empty service playlist receives the activity's playlist.
 * A matching one replaces the activity's playlist and is passed to the list adapter. Disconnecting
 * only clears the bound flag and leaves the service reference in place.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio20837 activity;
    AudioServiceConnection(Audio20837 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a WeakBinder whose target is the AudioService, or these casts throw.
        this.activity.audioService = ((AudioService)((WeakBinder)service).getTarget());
        this.activity.audioServiceBound = true;
        Audio20837.killProgressCallbacks();
        if (this.activity.playlist != null && this.activity.audioService != null)
        {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist means nothing is queued there, so the activity's
            // playlist is installed and applied.
            if (playlist == null || playlist.size() == 0)
            {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setDebugEnabled(Audio20837.isDebugEnabled());
            }
            else
            {
                // If the two playlists do not match, neither side is changed.
                if (this.activity.playlist.matches(playlist))
                {
                    // The activity adopts the playlist the service returned, and the adapter is
                    // given that same playlist.
                    this.activity.playlist = playlist;
                    this.activity.audioService.applyPlaylist();
                    this.activity.audioService.setDebugEnabled(Audio20837.isDebugEnabled());
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.activity.audioServiceBound = false;
    }
}

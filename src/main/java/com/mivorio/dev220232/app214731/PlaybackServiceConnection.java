/*
 * Connects Audio21056 to the playback service and makes both sides agree on one playlist. On
 * connect it stores the service taken from the WeakBinder, sets serviceBound, refreshes the
 * playback state and then reconciles playlists. On disconnect it only clears serviceBound and
 * keeps the audioService reference.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio21056 activity;

        PlaybackServiceConnection(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        activity.serviceBound = true;
        Audio21056.refreshPlaybackState();

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist loadedPlaylist = activity.audioService.getPlaylist();

            // If the service's list is empty, the service gets the activity's list. If it already
            // holds a matching list, the activity and adapter switch to the service's instance so
            // both share one object. A list that does not match is left untouched.
            if (loadedPlaylist == null || loadedPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setDebugEnabled(Audio21056.isDebugEnabled());
            } else if (activity.playlist.matches(loadedPlaylist)) {
                activity.playlist = loadedPlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setDebugEnabled(Audio21056.isDebugEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(loadedPlaylist);
                }
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
                activity.serviceBound = false;
    }
}

/*
 * Reacts to the playlist manager's results for the Audio21056 screen. When a saved playlist is
 * loaded, or the track list has been expanded, it adopts the delivered playlist, reapplies the
 * current repeat and shuffle modes, syncs it with the audio service, binds the list and restores
 * its scroll position, and may hand it to the service again. A failed load starts an expansion
 * instead. The expanded result and an expansion error both clear the refresh spinner, and a saved
 * result needs nothing.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio21056$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio21056 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Decided before the activity's playlist is replaced, so the match below compares the
        // service's playlist with the playlist this screen held before the load.
        boolean playNow = false;
        if ("com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // When this callback happens, set the widgets and list adapter.
            if (activity.audioService != null) {
                final Playlist servicePlaylist = activity.audioService.getPlaylist();
                // playNow is true only when the service is bound and either has no playlist or
                // holds one matching this screen's previous playlist.
                if (servicePlaylist == null
                        || servicePlaylist.matches(activity.playlist)) {
                    playNow = true;
                }
            }
            // Read before the new playlist is stored; getRepeatMode checks the repeat preference
            // first, so the loaded playlist takes the mode the user last chose.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final ShuffleMode shuffleMode = activity.getShuffleMode();

            final Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
            // A result without a playlist extra changes nothing: no sync, no list update and no
            // save.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Sync up the playlist with the ongoing playback
                activity.syncServicePlaylist(activity.playlist);

                // We can now restore the previous list state
                final ListView list = activity.getListView();
                // Creates the list adapter on first use or points the existing one at the new
                // playlist, then scrolls to the row saved by saveListPosition.
                activity.restoreListPosition(list);

                // Writes the loaded playlist back to the expanded-playlist file through the
                // playlist manager.
                activity.savePlaylist();
                // playNow can only be true when audioService was non-null at the check above, so
                // this call needs no separate null check.
                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
        } else if ("com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // In this scenario we can expand the playlist.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // When this callback happens, set the widgets and list adapter.
            if (activity.audioService != null) {
                // Same decision as the loaded branch, again made against the playlist held before
                // this result.
                final Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist == null
                        || servicePlaylist.matches(activity.playlist)) {
                    playNow = true;
                }
            }
            final RepeatMode repeatMode = activity.getRepeatMode();
            final ShuffleMode shuffleMode = activity.getShuffleMode();

            final Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // Sync up the playlist with the ongoing playback
                activity.syncServicePlaylist(activity.playlist);

                // We can now restore the previous list state
                final ListView list = activity.getListView();
                // Unlike the loaded branch there is no savePlaylist call; the expand request built
                // by expandPlaylist already asks the manager to save after expanding.
                activity.restoreListPosition(list);

                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
            // Clears the spinner started by expandPlaylist whether or not the result carried a
            // playlist.
            activity.hideProgress();
        } else if ("com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once saved
        } else if ("com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String playlistStatus =
                    intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // valueOf throws IllegalArgumentException if the status string names no
                // PlaylistStatus constant.
                final PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                // Only an expansion failure is handled: it stops the spinner that expandPlaylist
                // started. Any other status is ignored.
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideProgress();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds the activity so the callbacks can reach its playlist, list view and service; created
     * in onStart.
     */
    public Audio21056$PlaylistManagerReceiver(final Audio21056 activity) {
        super();
        this.activity = activity;
    }
}

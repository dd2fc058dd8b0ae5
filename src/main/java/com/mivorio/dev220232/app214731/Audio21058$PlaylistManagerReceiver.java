/*
 * Turns the playlist manager's broadcasts into changes to the activity's playlist. On a loaded or
 * expanded playlist, it installs the received playlist and reapplies the stored repeat and shuffle
 * modes. It then pushes the playlist to the audio service and rebinds the list. A not-loaded
 * result starts an expansion from the resource arrays. An expansion error only removes the refresh
 * spinner. Audio21058 creates the receiver with itself as the owner and registers it in onStart,
 * so every step below works on that activity's fields.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio21058$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio21058 activity;

    public Audio21058$PlaylistManagerReceiver(Audio21058 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. Playback resumes only when the
            // service holds no playlist, or one matching the screen's old playlist, so a service
            // busy with another screen's playlist is left untouched.
            boolean resumePlayback = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                            .getPlaylist().matches(activity.playlist));
            // The stored modes override whatever modes the received playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = intent
                    .getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the playlist extra leaves the screen as it was.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Audio21058.syncServicePlaylist(activity, activity.playlist);
                Audio21058.updateList(activity, activity.getListView());
                // Only the loaded branch saves here. expandPlaylist already asks the manager to
                // save through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (resumePlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                Audio21058.updateControlStates();
                Audio21058.updateSeekBar();
            }
        } else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // expandPlaylist shows the refresh progress, which the EXPANDED and ERROR_EXPANDING
            // branches below hide.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean resumePlayback = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                            .getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = intent
                    .getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Audio21058.syncServicePlaylist(activity, activity.playlist);
                Audio21058.updateList(activity, activity.getListView());
                if (resumePlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came with the broadcast, so the progress
            // started by expandPlaylist ends on this action either way.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent
                    .getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion failure needs the spinner removed. Every other status is
                    // ignored here.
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

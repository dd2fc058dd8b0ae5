/*
 * Keeps the playback screen in step with the audio service's broadcasts, but only while the
 * service holds a playlist matching the activity's, as isPlaylistActive reports. A state change
 * redraws the list, a position change moves the seek bar and the time label, and an error message
 * is shown in the track title area. Audio21058 creates the receiver and registers it in onStart,
 * then unregisters it in onStop.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the state changed, position changed, now playing text changed,
 * track changed and error broadcasts of the AudioService.
 */
public class Audio21058$AudioServiceReceiver extends BroadcastReceiver {

    final Audio21058 activity;

    public Audio21058$AudioServiceReceiver(Audio21058 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless the bound service holds this screen's playlist, so
        // another screen's playback never moves this list or seek bar.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);
                // Refresh the list so the track states are shown properly
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // The adapter stays null until restoreListState installs one, so an early
                // broadcast skips the redraw.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears seekBar, so it can be null here. The position extra defaults to 0
                // when absent.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio21058.showCurrentTime(activity, Audio21058.formatTime(seekPosition));
                } else {
                    Audio21058.updateSeekBar();
                }
            } else if ("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio21058.updateNowPlaying();
            } else if ("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
                // A missing message leaves the title alone. showStatusText also stores the text in
                // statusText, so it survives recreation.
                if (errorMessage != null) {
                    Audio21058.showStatusText(activity, errorMessage);
                }
            }
        }
    }

}

/*
 * Updates the Audio21056 screen from playback service broadcasts, but only while the service is
 * playing this screen's playlist. A state change redraws the list rows through the adapter. A
 * position change moves the seek bar and rewrites the elapsed-time label. An error replaces the
 * status line. Track and now-playing changes are received but change nothing.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio21056$AudioServiceReceiver extends BroadcastReceiver {
    final Audio21056 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Every branch sits inside this check, so broadcasts about another playlist never touch
        // this screen's rows, seek bar or status text.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action)) {
                // Redrawing the rows lets them pick up the new play state from the service.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, position broadcasts are dropped entirely, including the time
                // label.
                if (activity.seekBar != null) {
                    // A broadcast without the extra gives position 0, which puts the seek bar back
                    // at its start.
                    final int position =
                            intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    // The time view is found on first use and cached on the activity, so later
                    // broadcasts skip the lookup; it stays null when the layout lacks that view,
                    // which the next check guards.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView =
                                (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(DurationFormatter.format(position));
                    }
                }
            } else if ("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action)) {
                final String errorMessage =
                        intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the previous status text in place.
                if (errorMessage != null) {
                    activity.setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Created and registered by the activity in onStart, and unregistered in onStop.
     */
    public Audio21056$AudioServiceReceiver(final Audio21056 activity) {
        super();
        this.activity = activity;
    }
}

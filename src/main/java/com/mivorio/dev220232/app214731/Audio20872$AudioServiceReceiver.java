/*
 * Updates the activity's list, seek bar, time text and status text from audio service broadcasts;
 * the activity registers it in onStart. Every broadcast is ignored unless the service is playing
 * the activity's own playlist, so playback started from another screen leaves this list unchanged.
 * It writes straight into the activity's fields and caches the time view there for later updates.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio20872$AudioServiceReceiver extends BroadcastReceiver {

	final Audio20872 activity;

	public Audio20872$AudioServiceReceiver(Audio20872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		final Audio20872 activity = this.activity;

		boolean playlistActive = activity.isPlaylistActive();

		if (playlistActive) {

			if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action)) {

				String audioState = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);

				// A state change redraws the rows so the current item's state shows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action)) {

				// Position updates need the seek bar. The value sets its progress and, formatted
				// by DurationFormatter, the current time text.
				if (activity.seekBar != null) {

					int seekPosition = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);

					String timeString = DurationFormatter.format(seekPosition);

					if (activity.timeCurrentView == null) {
						activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
					}

					if (activity.timeCurrentView != null) {
						activity.timeCurrentView.setText(timeString);
					}

				}

			} else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action)) {

				// Show the service's error message.
				String error = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setStatusText(error);
				}

			}

		}

	}

}

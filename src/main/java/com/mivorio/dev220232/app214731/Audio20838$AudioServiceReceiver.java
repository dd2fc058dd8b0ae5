/*
 * Updates the activity's list and playback-position display from audio service broadcasts. Every
 * action is dropped unless the activity is playing its own playlist. A state change redraws the
 * list rows. A position change moves the seek bar and the current-time text. An error carrying a
 * message replaces the status text.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio20838$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio20838 activity;

	public Audio20838$AudioServiceReceiver(Audio20838 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts sent while the service plays some other playlist never reach this list;
		// isPlayingPlaylist also guarantees the service is bound.
		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop clears the seek bar, and while it is null a position broadcast changes
				// nothing, not even the time text.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String timeText = DurationFormatter.format(position);
					// The time view is looked up on first use and kept on the activity, where
					// updateProgressText shares the same cached reference.
					if (activity.timeCurrentView == null)
					{
						activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null)
					{
						activity.timeCurrentView.setText(timeText);
					}
				}
			}
			else if ("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
				if (message != null)
				{
					activity.setStatusText(message);
				}
			}
		}
	}
}

/*
 * Passes playback-service broadcasts to the Audio20837 given at construction. A state change
 * redraws the list rows, a position change moves the seek bar and the time text, and an error
 * message replaces the status text. Now-playing-text and track-change broadcasts arrive but lead
 * to no update. The service check comes before any action is examined, so a broadcast about
 * another list has no effect at all.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Broadcasts are acted on only while the service is playing this activity's playlist; events from
 * another list are ignored.
 */
public class Audio20837$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio20837 activity;

	public Audio20837$AudioServiceReceiver(Audio20837 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);

				// Null before restoreListPosition first installs an adapter, in which case the
				// redraw is skipped.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					// The rows are redrawn so that each one reflects the new player state.
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action))
			{
				// progressBar is null after onStop, so position updates are dropped until it is set
				// again.
				if (activity.progressBar != null)
				{
					// The same value drives the bar and the formatted time, so both always agree;
					// a broadcast without the extra resets them to 0.
					int position = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(position);
					String timeText = DurationFormatter.format(position);
					if (activity.blinkingView == null)
					{
						// Looked up on first use and cached on the activity.
						activity.blinkingView = (TextView)activity.findViewById(R.id.time_current);
					}
					// The lookup can still fail when the layout has no such view, so the text
					// update is skipped then.
					if (activity.blinkingView != null)
					{
						activity.blinkingView.setText(timeText);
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
				// A broadcast without a message leaves the current status text in place.
				if (message != null)
				{
					activity.setStatusText(message);
				}
			}
		}
	}
}

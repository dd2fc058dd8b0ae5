/*
 * Passes player-service broadcasts on to the activity's views, but only while the activity's
 * playlist matches the one the service is playing. A state change redraws the list so that row
 * highlighting follows the player. A position change moves the seek bar and rewrites the
 * elapsed-time text. A now-playing change goes to a static hook, and an error message goes to the
 * status line. The activity registers this receiver in onStart and unregisters it in onStop, and
 * it reads and writes the activity's package-private view fields directly.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio21057$AudioServiceReceiver extends BroadcastReceiver {
	final Audio21057 activity;
	
	public Audio21057$AudioServiceReceiver(Audio21057 activity) {
		this.activity = activity;
	}

    @Override
   	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
    	// This is checked once per broadcast. While another playlist, or none, is loaded, every
    	// action below is dropped, errors included.
    	boolean isPlaylistPlaying = activity.isPlaylistPlaying();
    	if (isPlaylistPlaying) {
    		if ("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED".equals(action)) {
    			String state = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.STATE");
    			int playerType = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 0);
                
    	    	BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
    			if (listAdapter != null) {
    				listAdapter.notifyDataSetChanged();
    			}
    		}
    		else if ("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED".equals(action)) {
    			// With no seek bar, neither the bar nor the time text is touched, and only the
    			// player-controls hook runs.
    			if (activity.seekBar != null) {
    				int position = intent.getIntExtra("com.mivorio.dev220232.app214731.extra.SEEK_POSITION", 0);
    				activity.seekBar.setProgress(position);

                    // The time view is looked up on first use and cached on the activity, the same
                    // scheme that updateTimeText uses.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                    }

                    if (activity.currentTimeView != null) {
                    	String currentTime = DurationFormatter.format(position);
                    	activity.currentTimeView.setText(currentTime);
                    }
        		}
    			else {
    				Audio21057.updatePlayerControls();
    			}
    		}
    		else if ("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			Audio21057.updateNowPlaying();
    		}
            else if ("com.mivorio.dev220232.app214731.broadcast.ERROR".equals(action)) {
            	String errorMessage = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
            	// A missing error message leaves the current status text in place.
            	if (errorMessage != null) {
            		activity.setStatusText(errorMessage);
            	}
			}
    	}
	}
}

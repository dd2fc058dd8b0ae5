package com.mivorio.dev220232.app214731;

import android.content.DialogInterface;

/**
 * Track information task cancel listener.
 *  
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio21058 audio;

	CancelTaskListener(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// If the user doesn't want to wait any longer, cancel the 
		// pending track info task and release its resources.
		if (audio.infoTask != null)
		{
			// Runs only when a task exists; otherwise cancelling the dialog does nothing. The true
			// argument allows the task to be interrupted mid-run.
			audio.infoTask.cancel(true);
			Audio21058.clearPendingInfoItem(audio);
			Audio21058.clearInfoTask(audio);
			audio.removeDialog(Audio21058.DIALOG_GETTING_TRACK_INFO);
		}
	}
}

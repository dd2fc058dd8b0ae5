package com.mivorio.dev220232.app214731;

/**
 * Implementation of the stream info callback interface.
 * 
 */
final class TrackInfoCallback implements StreamInfoListener
{
	final Audio21058 audio;
	
	final AudioItem item;

	TrackInfoCallback(Audio21058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo streamInfo) 
	{
		audio.removeDialog(Audio21058.DIALOG_GETTING_TRACK_INFO);
		Audio21058.clearInfoTask(audio);

		// A null result, or the same instance StreamInfo.empty() returns (compared by reference),
		// falls back to the item's own title and description.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
		{
			// We got a valid response from the server.
			String lineSeparator = System.getProperty("line.separator");
			
			// The current song goes below the title after a blank line; getSongTitle() must not
			// return null.
			if (streamInfo.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();

			// Any non-zero status reads as online. Example: status 1 with 12 current and 9 unique
			// listeners gives "Status: online", then "Current Listeners: 12 (9 unique)".
			audio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? "Status: online" : "Status: offline") +
					lineSeparator +
					"Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" +
					lineSeparator +
					"Peak Listeners: " + streamInfo.getPeakListeners() +
					lineSeparator +
					"Max Listeners: " + streamInfo.getMaxListeners() +
					lineSeparator +
					"Bitrate: " + streamInfo.getBitrate();
		}
		else
		{
			// We got nothing... fall back on just the data contained in the 
			// item's description.
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();

		// The dialog opens scrolled to its top.
		Audio21058.resetTrackInfoScrollY(audio);

		// The showingTrackInfo flag marks the Track Info dialog as open 
		// so that a second one isn't shown.
		audio.showingTrackInfo = true;

		// Every trackInfo field is assigned before the dialog is prepared and shown.
		Audio21058.clearPendingInfoItem(audio);
		audio.showDialog(Audio21058.DIALOG_TRACK_INFO);
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "7.html");
	}
}

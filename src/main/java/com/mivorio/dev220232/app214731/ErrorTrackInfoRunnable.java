package com.mivorio.dev220232.app214731;

/**
 * Displays a track information dialog using the title and 
 * description fields of the item only.
 *  
 */
final class ErrorTrackInfoRunnable implements Runnable 
{
	final Audio21058 audio;
	
	final AudioItem item;

	ErrorTrackInfoRunnable(Audio21058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run()
	{
		// Same dialog as the other track info paths, but filled only from the item, with every
		// metadata and stream field blanked.
		audio.removeDialog(Audio21058.DIALOG_GETTING_TRACK_INFO);
		Audio21058.clearInfoTask(audio);
		Audio21058.clearPendingInfoItem(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// The dialog opens scrolled to its top.
		Audio21058.resetTrackInfoScrollY(audio);

		// The showingTrackInfo flag marks the Track Info dialog as open 
		// so that a second one isn't shown.
		audio.showingTrackInfo = true;

		audio.showDialog(Audio21058.DIALOG_TRACK_INFO);
		// The label marks this as the error path, apart from the metadata and stream paths.
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");

		return;
	}
}

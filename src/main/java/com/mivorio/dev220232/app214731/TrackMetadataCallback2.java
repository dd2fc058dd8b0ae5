package com.mivorio.dev220232.app214731;

/**
 * Callback that implements the metadata listener interface.
 *  
 */
final class TrackMetadataCallback2 implements MetadataListener2
{
	final Audio21058 audio;
	
	final AudioItem item;

	TrackMetadataCallback2(Audio21058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata metadata) 
	{
		audio.removeDialog(Audio21058.DIALOG_GETTING_TRACK_INFO);
		Audio21058.clearInfoTask(audio);

		// The title always comes from the item; only artist, album and year come from the
		// metadata.
		audio.trackInfoTitle = item.getTitle();
		
		if (metadata != null)
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		}
		else
		{
			// Null metadata gives blank artist, album and year rather than null strings.
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		
		// The description, like the title, comes from the item.
		audio.trackInfoDescription = item.getDescription();

		// The dialog opens scrolled to its top.
		Audio21058.resetTrackInfoScrollY(audio);

		// The showingTrackInfo flag marks the Track Info dialog as open 
		// so that a second one isn't shown.
		audio.showingTrackInfo = true;

		Audio21058.clearPendingInfoItem(audio);
		audio.showDialog(Audio21058.DIALOG_TRACK_INFO);
		// The last argument records which source supplied the info.
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");

		return;
	}
}

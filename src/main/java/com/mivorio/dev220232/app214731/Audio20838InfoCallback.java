/*
 * Takes metadata for one item and opens the track-info dialog: removes the loading dialog, fills
 * the title and description from the item and artist, album and year from the metadata, resets the
 * scroll offset, and marks the dialog showing.
 */
package com.mivorio.dev220232.app214731;

final class Audio20838InfoCallback implements MetadataListener2 {
	
	final Audio20838 audio;
	final AudioItem  item;
	
	Audio20838InfoCallback(final Audio20838 audio, final AudioItem item) {
		this.audio = audio;
		this.item  = item;
	}
	
	@Override
	public final void onMetadata(final TrackMetadata info) {
		audio.removeDialog(Audio20838.DIALOG_GETTING_TRACK_INFO);
		Audio20838.clearPendingInfoItem(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum  = info.getAlbum();
			audio.trackInfoYear   = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum  = "";
			audio.trackInfoYear   = "";
		}
		// Metadata carries no stream status, so this text is always blank here.
		audio.trackInfoShoutcast   = "";
		audio.trackInfoDescription = item.getDescription();
		Audio20838.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio20838.clearInfoTask(audio);
		audio.showDialog(Audio20838.DIALOG_TRACK_INFO);
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
	}
	
}

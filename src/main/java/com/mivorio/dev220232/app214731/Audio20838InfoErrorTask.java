/*
 * Shows the track-info dialog after a failed lookup, with only the item's title and description:
 * removes the loading dialog, clears the pending item and task, blanks artist, album, year and
 * stream text, and records an analytics event.
 */
package com.mivorio.dev220232.app214731;

final class Audio20838InfoErrorTask implements Runnable {
	
	final Audio20838 audio;
	final AudioItem  item;
	
	Audio20838InfoErrorTask(final Audio20838 audio, final AudioItem item) {
		this.audio = audio;
		this.item  = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(Audio20838.DIALOG_GETTING_TRACK_INFO);
		Audio20838.clearPendingInfoItem(audio);
		Audio20838.clearInfoTask(audio);
		audio.trackInfoTitle       = item.getTitle();
		audio.trackInfoArtist      = "";
		audio.trackInfoAlbum       = "";
		audio.trackInfoYear        = "";
		audio.trackInfoShoutcast   = "";
		audio.trackInfoDescription = item.getDescription();
		Audio20838.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo  = true;
		audio.showDialog(Audio20838.DIALOG_TRACK_INFO);
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	
}

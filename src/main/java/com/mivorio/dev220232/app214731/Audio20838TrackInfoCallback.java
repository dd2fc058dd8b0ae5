/*
 * Takes stream info for one item and opens the track-info dialog: the title gains the current
 * song, the stream text lists status, listener counts and bitrate, and artist, album and year are
 * blanked. The loading dialog is removed first, and the info task is cleared just before the new
 * dialog is shown.
 */
package com.mivorio.dev220232.app214731;

final class Audio20838TrackInfoCallback implements StreamInfoListener {
	
	final Audio20838 audio;
	final AudioItem  item;
	
	Audio20838TrackInfoCallback(final Audio20838 audio, final AudioItem item) {
		this.audio = audio;
		this.item  = item;
	}
	
	@Override
	public final void onStreamInfo(final StreamInfo info) {
		audio.removeDialog(Audio20838.DIALOG_GETTING_TRACK_INFO);
		Audio20838.clearPendingInfoItem(audio);
		// Null and the shared empty instance both mean no info; the empty check is by reference.
		if ((info != null) && (info != StreamInfo.empty())) {
			final String nl = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Example: title Radio with song Tune gives Radio, a blank line, then Tune.
				audio.trackInfoTitle = (item.getTitle() + nl) + nl + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Status 0 shows offline; any other value shows online.
			audio.trackInfoShoutcast = (info.getStatus() == 0 ? "Status: offline" : "Status: online") + nl + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + nl + "Peak Listeners: " + info.getPeakListeners() + nl + "Max Listeners: " + info.getMaxListeners() + nl + "Bitrate: " + info.getBitrate();
		} else {
			audio.trackInfoTitle     = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist      = "";
		audio.trackInfoAlbum       = "";
		audio.trackInfoYear        = "";
		audio.trackInfoDescription = item.getDescription();
		Audio20838.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio20838.clearInfoTask(audio);
		audio.showDialog(Audio20838.DIALOG_TRACK_INFO);
		AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "7.html");
	}
	
}

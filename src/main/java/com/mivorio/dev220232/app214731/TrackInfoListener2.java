/*
 * Turns metadata read for an Audio20870 item into the track info dialog. It closes the "getting
 * track info" dialog and clears the task. It then fills the title and description from the item
 * and the artist, album and year from the metadata, or blanks them when none was found. Finally it
 * shows the info dialog and records the event in analytics.
 */
package com.mivorio.dev220232.app214731;

final class TrackInfoListener2 implements MetadataListener2 {
    final Audio20870 audio;
    final AudioItem item;

    TrackInfoListener2(Audio20870 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metaData) {
        audio.removeDialog(Audio20870.DIALOG_GETTING_TRACK_INFO);
        Audio20870.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Null metadata still shows the dialog, with empty artist, album and year instead of
        // values left over from an earlier item.
        if (metaData != null) {
            audio.trackInfoArtist = metaData.getArtist();
            audio.trackInfoAlbum = metaData.getAlbum();
            audio.trackInfoYear = metaData.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // File metadata has no stream status, so that field is always blank here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio20870.resetTrackInfoScrollY(audio);
        // Set before showDialog, so the dismiss and cancel listeners have a flag to clear.
        audio.showingTrackInfo = true;
        Audio20870.clearPendingInfoItem(audio);
        audio.showDialog(Audio20870.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
    }
}

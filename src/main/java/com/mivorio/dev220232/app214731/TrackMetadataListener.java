/*
 * Handles the metadata read for an Audio20872 item by filling the track info fields and showing
 * the info dialog. The loading dialog is removed and the info task cleared first. Title and
 * description come from the item, and artist, album and year from the metadata, or are blanked
 * when it is null. The pending item is cleared before the dialog is shown, and an analytics event
 * records the metadata path.
 */
package com.mivorio.dev220232.app214731;

final class TrackMetadataListener implements MetadataListener2 {
    final Audio20872 audio;
    final AudioItem item;

    TrackMetadataListener(Audio20872 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metaData) {
        audio.removeDialog(Audio20872.DIALOG_LOADING_TRACK_INFO);
        Audio20872.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Null metadata leaves the three fields empty rather than carrying values over from an
        // earlier item.
        if (metaData != null) {
            audio.trackInfoArtist = metaData.getArtist();
            audio.trackInfoAlbum = metaData.getAlbum();
            audio.trackInfoYear = metaData.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Metadata from a file has no stream status, so that text is always cleared here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio20872.resetTrackInfoScrollY(audio);
        // The flag is raised before the dialog opens; the dismiss and cancel listeners lower it
        // again.
        audio.showingTrackInfo = true;
        Audio20872.clearPendingInfoItem(audio);
        audio.showDialog(Audio20872.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
    }
}

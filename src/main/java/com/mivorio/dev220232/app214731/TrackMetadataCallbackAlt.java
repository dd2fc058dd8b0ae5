/*
 * Shows track metadata in TRACK_DETAILS_DIALOG after closing the GETTING_TRACK_INFO dialog. Title
 * and description come from the item, artist, album and year come from the metadata, and the
 * stream text is always blank. The info task is cleared only after all fields are set.
 */
package com.mivorio.dev220232.app214731;

final class TrackMetadataCallbackAlt implements com.mivorio.dev220232.app214731.MetadataListener2 {
    final Audio21057 activity;
    final AudioItem item;

        TrackMetadataCallbackAlt(Audio21057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.removeDialog(Audio21057.GETTING_TRACK_INFO);
        Audio21057.clearPendingInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();

        // Null metadata leaves artist, album and year as empty strings, never null.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

                activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio21057.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio21057.clearInfoTask(activity);
        activity.showDialog(Audio21057.TRACK_DETAILS_DIALOG);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
    }
}

/*
 * Shows track metadata in dialog id 2 after closing dialog id 3. Title and description come from
 * the item, artist, album and year come from the metadata, and the stream text is always blank.
 * The info task is cleared only after all fields are set.
 */
package com.mivorio.dev220232.app214731;

final class TrackMetadataCallback implements com.mivorio.dev220232.app214731.MetadataListener2 {
    final Audio21056 activity;
    final AudioItem item;

        TrackMetadataCallback(Audio21056 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.removeDialog(3);
        Audio21056.clearPendingInfoItem(activity);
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
        Audio21056.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio21056.clearInfoTask(activity);
        activity.showDialog(2);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
    }
}

/*
 * Receives metadata loaded for an item, fills the activity's track-info fields and then shows the
 * track info dialog and logs an analytics event. When metadata is null, artist, album and year are
 * set to empty strings and the title and description still come from the item.
 */
package com.mivorio.dev220232.app214731;

final class MetadataInfoListener implements MetadataListener2 {
    final Audio20837 activity;
    final AudioItem item;

    MetadataInfoListener(Audio20837 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        // 3 is the progress dialog
        activity.removeDialog(Audio20837.DIALOG_GETTING_TRACK_INFO);
        Audio20837.clearPendingInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null)
        {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Metadata has no stream status, so the shoutcast field is always empty on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio20837.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // The info task is cleared only after every field has been filled.
        Audio20837.clearInfoTask(activity);
        // 2 is the track info dialog
        activity.showDialog(Audio20837.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "MediaMetadata");
    }

}

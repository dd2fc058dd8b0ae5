/*
 * Shows track info built only from the item. It closes the GETTING_TRACK_INFO dialog and clears
 * the pending item and task, then sets title and description from the item and blanks artist,
 * album, year and stream text. Finally it shows TRACK_DETAILS_DIALOG and logs an analytics event.
 */
package com.mivorio.dev220232.app214731;

final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio21057 activity;
    final AudioItem item;

        TrackInfoErrorRunnableAlt(Audio21057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio21057.GETTING_TRACK_INFO);
        Audio21057.clearPendingInfoItem(activity);
        Audio21057.clearInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // Blank strings, not null, so the dialog always has text to show.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio21057.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
                activity.showDialog(Audio21057.TRACK_DETAILS_DIALOG);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Shows track info built only from the item. It closes dialog id 3 and clears the pending item and
 * task, then sets title and description from the item and blanks artist, album, year and stream
 * text. Finally it shows dialog id 2 and logs an analytics event.
 */
package com.mivorio.dev220232.app214731;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio21056 activity;
    final AudioItem item;

        TrackInfoErrorRunnable2(Audio21056 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio21056.clearPendingInfoItem(activity);
        Audio21056.clearInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // Blank strings, not null, so the dialog always has text to show.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio21056.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
                activity.showDialog(2);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

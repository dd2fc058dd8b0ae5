package com.mivorio.dev220232.app214731;

/**
 * A fallback that still shows the track info dialog with only the title and description set.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio20837 activity;
    final AudioItem item;
    TrackInfoErrorRunnable(Audio20837 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // 3 is the progress dialog
        activity.removeDialog(Audio20837.DIALOG_GETTING_TRACK_INFO);
        Audio20837.clearPendingInfoItem(activity);
        // Here clearInfoTask runs before the fields are filled, unlike in the other two listeners.
        Audio20837.clearInfoTask(activity);
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        Audio20837.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // 2 is the track info dialog
        activity.showDialog(Audio20837.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

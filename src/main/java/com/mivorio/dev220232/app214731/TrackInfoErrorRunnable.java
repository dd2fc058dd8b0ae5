package com.mivorio.dev220232.app214731;

/**
 * A fallback that still shows the track info dialog with only the title and description set.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio20837 activity;
    final AudioItem item;
    TrackInfoErrorRunnable(Audio20837 a, AudioItem aItem)
    {
        this.activity = a;
        this.item = aItem;
    }

    @Override
    public final void run()
    {
        // 3 is the progress dialog
        activity.removeDialog(3);
        Audio20837.access$4200(activity);
        // Here access$4800 runs before the fields are filled, unlike in the other two listeners.
        Audio20837.access$4800(activity);
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoStatus = "";
        activity.trackInfoDescription = this.item.getDescription();
        Audio20837.access$4600(activity);
        activity.trackInfoReady = true;
        // 2 is the track info dialog
        activity.showDialog(2);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

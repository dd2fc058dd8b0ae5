package com.mivorio.dev220232.app214731;

/**
 * Shows the dialog with only title and description when metadata could not be read. Unlike the
 * callbacks, it resets the view before filling the fields.
 */
final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio21057 activity;
    final AudioItem item;

        TrackInfoErrorRunnableAlt(Audio21057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio21057.clearPendingInfo(activity);
        Audio21057.resetTrackInfoView(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio21057.bindTrackInfoFields(activity);
        activity.showingTrackInfo = true;
                activity.showDialog(2);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

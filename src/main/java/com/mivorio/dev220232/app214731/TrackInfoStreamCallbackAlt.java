/*
 * Turns stream status for an item into the activity's track-info fields and then shows
 * TRACK_DETAILS_DIALOG. It first closes the GETTING_TRACK_INFO dialog and clears the pending item.
 * The info task is cleared only after every field is set, just before the dialog is shown.
 */
package com.mivorio.dev220232.app214731;

final class TrackInfoStreamCallbackAlt implements StreamInfoListener {
    final Audio21057 activity;
    final AudioItem item;

        TrackInfoStreamCallbackAlt(Audio21057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.removeDialog(Audio21057.GETTING_TRACK_INFO);
        Audio21057.clearPendingInfoItem(activity);

        // A null result or the shared empty StreamInfo, compared by reference, gives just the item
        // title and blank stream text.
        if (info == null || info == StreamInfo.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");

            // A non-empty song title goes below the item title after two line separators, giving
            // the title, a blank line and then the song.
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            String status;

            // Any non-zero status counts as online.
            if (info.getStatus() != 0) {
                status = "Status: online";
            } else {
                status = "Status: offline";
            }

            // Five lines, each ended by the platform line separator except the last: status,
            // current and unique listeners, peak, max and bitrate.
            activity.trackInfoShoutcast = status + newline
                    + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + newline
                    + "Peak Listeners: " + info.getPeakListeners() + newline
                    + "Max Listeners: " + info.getMaxListeners() + newline
                    + "Bitrate: " + info.getBitrate();
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio21057.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio21057.clearInfoTask(activity);
        activity.showDialog(Audio21057.TRACK_DETAILS_DIALOG);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "7.html");
    }
}

/*
 * Builds track-info text for a stream from its StreamInfo and opens the track info dialog. A null
 * or empty result keeps only the item title. Otherwise the current song is appended after a blank
 * line, and a status block lists listener counts and bitrate. Artist, album and year always stay
 * empty here.
 */
package com.mivorio.dev220232.app214731;

final class TrackInfoListener implements StreamInfoListener {
    final Audio20837 activity;
    final AudioItem item;
    TrackInfoListener(Audio20837 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        // 3 is the progress dialog
        activity.removeDialog(Audio20837.DIALOG_GETTING_TRACK_INFO);
        Audio20837.clearPendingInfoItem(activity);
        // Compared by reference with StreamInfo.empty(), so only that exact object counts as
        // empty.
        if (info == null || info == StreamInfo.empty())
        {
            activity.trackInfoTitle = this.item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
        	String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
            	// For item title Radio and song Hit, the title becomes Radio, then a blank line,
            	// then Hit.
            	activity.trackInfoTitle = (item.getTitle() + newline + newline + info.getSongTitle());
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Status 0 reads offline and any other value reads online. For example, 5 current and
            // 3 unique listeners give Current Listeners: 5 (3 unique).
            activity.trackInfoShoutcast = ((info.getStatus() == 0 ? "Status: offline" : "Status: online") + newline + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + newline + "Peak Listeners: " + info.getPeakListeners() + newline + "Max Listeners: " + info.getMaxListeners() + newline + "Bitrate: " + info.getBitrate());
        }
        activity.trackInfoYear = "";
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoDescription = this.item.getDescription();
        Audio20837.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Audio20837.clearInfoTask(activity);
        // 2 is the track info dialog
        activity.showDialog(Audio20837.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "7.html");
    }
}

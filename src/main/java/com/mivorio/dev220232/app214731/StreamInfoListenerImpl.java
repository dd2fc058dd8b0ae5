/*
 * Receives stream status for an Audio20872 item and turns it into the text fields that the track
 * info dialog shows. A usable StreamInfo adds the current song to the title and builds a
 * multi-line status block. A null or empty result falls back to the item's own title with no
 * status text. Either way the loading dialog is removed, the task and pending item are cleared,
 * and the info dialog is shown.
 */
package com.mivorio.dev220232.app214731;

final class StreamInfoListenerImpl implements StreamInfoListener {
    final Audio20872 audio;
    final AudioItem item;

    StreamInfoListenerImpl(Audio20872 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public final void onStreamInfo(StreamInfo info) {
        // The loading dialog and the info task are cleared first, before any field is written.
        audio.removeDialog(Audio20872.DIALOG_LOADING_TRACK_INFO);
        Audio20872.clearInfoTask(audio);
        // The empty check compares by reference with StreamInfo.empty(), so it only matches that
        // exact instance.
        if (info != null && info != StreamInfo.empty()) {
            // The platform line separator is used, so line breaks follow the system default.
            String nl = System.getProperty("line.separator");
            // A blank line separates the two titles; for example, item "Radio X" with song "Tune"
            // becomes "Radio X", an empty line, then "Tune". An empty song title leaves just the
            // item title.
            if (info.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero status counts as online.
            if (info.getStatus() != 0) {
                sb.append("Status: online");
            } else {
                sb.append("Status: offline");
            }
            sb.append(nl);
            // Example block: status 1, current 12, unique 10, peak 40, max 100 and bitrate 128
            // give "Status: online", "Current Listeners: 12 (10 unique)", "Peak Listeners: 40",
            // "Max Listeners: 100", "Bitrate: 128" on separate lines.
            sb.append("Current Listeners: ");
            sb.append(Integer.toString(info.getCurrentListeners()));
            sb.append(" (");
            sb.append(Integer.toString(info.getUniqueListeners()));
            sb.append(" unique)");
            sb.append(nl);
            sb.append("Peak Listeners: ");
            sb.append(Integer.toString(info.getPeakListeners()));
            sb.append(nl);
            sb.append("Max Listeners: ");
            sb.append(Integer.toString(info.getMaxListeners()));
            sb.append(nl);
            sb.append("Bitrate: ");
            sb.append(info.getBitrate());
            audio.trackInfoShoutcast = sb.toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Stream results carry no artist, album or year, so these are blanked whichever branch
        // ran.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio20872.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        // The pending item is cleared before showDialog, after all fields are set.
        Audio20872.clearPendingInfoItem(audio);
        audio.showDialog(Audio20872.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "7.html");
    }
}

/*
 * Fallback for Audio20872 when track info cannot be loaded: it closes the loading dialog and
 * clears the task and pending item. It then shows the track info dialog with only the item's own
 * title and description, and logs an analytics event.
 */
package com.mivorio.dev220232.app214731;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio20872 audio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(Audio20872 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog is removed before the info dialog is shown, so only one of them is on
        // screen.
        audio.removeDialog(Audio20872.DIALOG_LOADING_TRACK_INFO);
        Audio20872.clearInfoTask(audio);
        Audio20872.clearPendingInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // Fields that only metadata could supply are emptied, so values from an earlier item do
        // not show.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio20872.resetTrackInfoScrollY(audio);
        // Set before showDialog so the dismiss and cancel listeners can clear it later.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio20872.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

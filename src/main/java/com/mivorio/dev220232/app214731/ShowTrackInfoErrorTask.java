/*
 * Fallback for Audio20870 when track info cannot be read: it closes the "getting track info"
 * dialog and clears task and pending state. It then shows the info dialog with only the item's own
 * title and description, and records the error through analytics.
 */
package com.mivorio.dev220232.app214731;

final class ShowTrackInfoErrorTask implements Runnable {
    final Audio20870 audio;
    final AudioItem item;

    ShowTrackInfoErrorTask(Audio20870 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public final void run() {
        audio.removeDialog(Audio20870.DIALOG_GETTING_TRACK_INFO);
        Audio20870.clearInfoTask(audio);
        Audio20870.clearPendingInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // Metadata-only fields are blanked so that text from a previously shown item is not
        // reused.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio20870.resetTrackInfoScrollY(audio);
        // Set before showDialog; the dismiss and cancel listeners clear it when the dialog closes.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio20870.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

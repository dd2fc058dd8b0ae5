/*
 * Mirrors the file downloader's progress broadcasts into the service's cache and passes selected
 * ones on as the service's own broadcasts. Every branch acts only when the FROM_URI extra is
 * non-empty and already an item in the cache, so reports for unknown URIs are ignored. DOWNLOADING
 * and DOWNLOADED update the item's state and are rebroadcast with the destination path. CANCELLED
 * only records the state, and ERROR records it and broadcasts an error, with the downloader's
 * message when there is one.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
                                                                                                                                                 final AudioCacheService service;


    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev220232.app214731.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI");
            // service.cache is read directly, not through the service's null-checked methods, so
            // this relies on onDestroy unregistering the receiver before it sets the cache to
            // null.
            if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                final String path = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.TO_PATH");
                service.cache.setState(uri, DownloadStatus.DOWNLOADING);
                service.broadcastDownloading(uri, path);
            }
        }
        // This starts a separate if rather than an else-if, but the action strings differ, so at
        // most one branch runs per intent.
        if ("com.mivorio.dev220232.app214731.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                final String path = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.TO_PATH");
                // The item is flagged before its state becomes DOWNLOADED. deleteCached clears the
                // flag again when the file is missing at delete time.
                service.cache.setFlagged(uri, true);
                service.cache.setState(uri, DownloadStatus.DOWNLOADED);
				// AUTOPLAY falls back to false when the downloader omits it, and is passed through
				// so listeners can start playback.
				final boolean play = intent.getBooleanExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY",false);
                service.broadcastDownloaded(uri,path,play);
            }
        }
        else if ("com.mivorio.dev220232.app214731.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                service.cache.setState(uri, DownloadStatus.CANCELLED);
            }
        } else if ("com.mivorio.dev220232.app214731.FileDownloader.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.containsItem(uri)) {
                service.cache.setState(uri, DownloadStatus.ERROR);
                final String message = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE");
                // A non-empty message goes out in the FILE extra through broadcastFileError;
                // otherwise broadcastError sends FILE as an empty string.
                if (message != null && message.length() > 0)
                   service.broadcastFileError(message);
                else
                   service.broadcastError();
            }
        }
    }
}

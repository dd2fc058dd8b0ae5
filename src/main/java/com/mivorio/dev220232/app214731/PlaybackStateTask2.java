package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings an Audio20872 playlist's cache entries into line with external
 * storage and the player service, followed by a list refresh on the UI thread when needed.
 * doInBackground returns true if any flag or state was written. When a service is attached it also
 * starts downloads that are still queued, and it stops entries that claim playback the service is
 * not doing. It then stamps the current item with PLAYING, STREAMING or PAUSED. onPostExecute
 * reads that Boolean and calls notifyDataSetChanged on the list adapter.
 */
final class PlaybackStateTask2 extends AsyncTask {
    /**
     * Set by the caller before execute(); it is read on the background thread and again in
     * onPostExecute.
     */
    Audio20872 audio;
    @Override
    protected final Object doInBackground(Object... params) {
        boolean updateList = false;
        // A missing playlist or cache service ends the pass with false, so the list is not
        // refreshed.
        if (audio.playlist == null || audio.cacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
        } else {
            // Both storage checks are taken once at the start, so a storage change during the loop
            // is seen only on the next run.
            boolean canRead = FileUtils.isExternalStorageReadable();
            boolean canWrite = FileUtils.isExternalStorageWritable();
            if (audio.audioService != null) {
                // The service's playlist must match this activity's playlist for its current item
                // to count; otherwise audioNow is AudioItem.empty().
                boolean runningService = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem audioNow;
                if (runningService) {
                    audioNow = audio.audioService.getCurrentItem();
                } else {
                    audioNow = AudioItem.empty();
                }
                // count is captured once, so the loop walks the playlist size as it was at the
                // start; null items are skipped.
                int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is polled once per item; a cancelled pass returns the changes
                    // made so far, but onPostExecute ignores the result.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String fileName = item.getUri();
                        CacheItem ci;
                        DownloadStatus state;
                        boolean nowPlaying = AudioItem.isSame(item, audioNow);
                        // Entries unknown to the cache service skip the flag and state checks, but
                        // they can still receive a play state below.
                        if (audio.cacheService.containsItem(fileName)) {
                            ci = audio.cacheService.getCacheItem(fileName);
                            if (ci.isFlagged()) {
                                // Unflags the entry when storage is unreadable or the track file
                                // is no longer cached, and marks the list for refresh.
                                if (!canRead || !audio.isTrackCached(fileName)) {
                                    audio.cacheService.setFlagged(fileName, false);
                                    updateList = true;
                                }
                            }
                            state = ci.getState();
                            // Starting a download does not set updateList, so a list refresh comes
                            // only from flag or state writes.
                            if (canWrite && state == DownloadStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING)) {
                                // Example: item B is marked PLAYING but the service's current item
                                // is A, so nowPlaying is false for B and B is set to STOPPED.
                                if (!runningService || !nowPlaying) {
                                    audio.cacheService.setState(fileName, DownloadStatus.STOPPED);
                                    updateList = true;
                                }
                            }
                        }
                        // The service state is checked in order: playing and streaming, then
                        // playing from the cache or file, then paused; any other state writes
                        // nothing.
                        if (runningService && nowPlaying) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setState(fileName, DownloadStatus.STREAMING);
                                    updateList = true;
                                } else {
                                    audio.cacheService.setState(fileName, DownloadStatus.PLAYING);
                                    updateList = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setState(fileName, DownloadStatus.PAUSED);
                                updateList = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only cache flags are reconciled, since there is no play
                // state to compare against.
                int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String fileName = item.getUri();
                        if (audio.cacheService.containsItem(fileName)) {
                            CacheItem ci = audio.cacheService.getCacheItem(fileName);
                            if (ci.isFlagged()) {
                                if (!canRead || !audio.isTrackCached(fileName)) {
                                    audio.cacheService.setFlagged(fileName, false);
                                    updateList = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The boxed result is unboxed in onPostExecute, which expects a Boolean.
        return new Boolean(updateList);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; the adapter is cast to BaseAdapter and may be null before the
        // list is set up.
        if (!isCancelled()) {
            boolean refresh = ((Boolean)result).booleanValue();
            if (refresh) {
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

/*
 * Walks the activity's playlist in the background and brings each item's cache record in line with
 * storage and the playback service. doInBackground reads and writes activity and cache-service
 * state off the main thread and returns whether any record changed. onPostExecute then tells the
 * list adapter to redraw, but only when something changed and the task was not cancelled. Nothing
 * here sets the activity field, so the caller must assign it before execute.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackStatusRefreshTask extends AsyncTask {
        /**
         * Both doInBackground and onPostExecute dereference this field, so it must be set before
         * the task runs.
         */
        Audio21056 activity;

        
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

                // Without a playlist or a cache service there is nothing to reconcile, and the
                // result is false.
                if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage state is read once per run, not once per item.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();

            if (activity.audioService != null) {
                // An item can count as the current one only when the service is playing this same
                // list.
                final boolean servicePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem audioItem;
                                if (servicePlaylist) {
                    audioItem = activity.audioService.getCurrentItem();
                } else {
                    // The placeholder keeps isSame from getting null when the service plays
                    // another list.
                    audioItem = AudioItem.empty();
                }

                boolean protectedTrack;

                final int playlistLength = activity.playlist.size();

                // isCancelled is checked on every step, so a cancelled run stops early; records
                // already changed stay changed.
                for (int index = 0; index < playlistLength && !isCancelled(); index++) {
                    boolean playing;
                    final AudioItem listItem = activity.playlist.getItem(index);

                    if (listItem != null) {
                        final String id = listItem.getUri();
                        playing = AudioItem.isSame(listItem, audioItem);

                        if (activity.audioCacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(id);

                            // A flagged record keeps its flag only if storage is readable and the
                            // activity reports the file as cached. Otherwise the flag is cleared
                            // and the run counts as changed.
                            if (cacheItem.isFlagged()) {
                                protectedTrack = false;
                                if (readable && activity.isCached(id)) {
                                    protectedTrack = true;
                                }

                                if (!protectedTrack) {
                                    activity.audioCacheService.setFlagged(id, false);
                                    changed = true;
                                }
                            }

                            DownloadStatus state = cacheItem.getState();

                            // A queued download starts only if storage is writable and the item is
                            // downloadable and not local. If storage is not writable, the record
                            // stays queued.
                            if (writable && state == DownloadStatus.QUEUED) {
                                if (listItem.isDownloadable() && !listItem.getTrackType().isLocal()) {
                                    activity.audioCacheService.startDownload(listItem.getUri(), false, false);
                                }
                            } else if (state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING) {
                                // A record still marked PLAYING or STREAMING is set back to
                                // STOPPED unless it is the service's current item in this list.
                                if (!servicePlaylist || !playing) {
                                    activity.audioCacheService.setState(id, DownloadStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                                                // The current item then gets STREAMING or PLAYING
                                                // while the service plays, or PAUSED while it is
                                                // paused. If the service is doing neither, the state
                                                // is kept. This step runs after the stop step, so
                                                // the live state wins.
                                                if (servicePlaylist) {
                            if (playing) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(id, DownloadStatus.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setState(id, DownloadStatus.PLAYING);
                                        changed = true;
                                    }
                                } else {
                                    if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setState(id, DownloadStatus.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }

                                    }
            } else {
                // Without a playback service only the flag check runs, and play states are left
                // alone.
                boolean protectedTrack;
                final int playlistLength = activity.playlist.size();

                for (int index = 0; index < playlistLength && !isCancelled(); index++) {
                    final AudioItem listItem = activity.playlist.getItem(index);

                    if (listItem != null) {
                        final String id = listItem.getUri();

                        if (activity.audioCacheService.containsItem(id)) {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(id);

                            if (cacheItem.isFlagged()) {
                                protectedTrack = false;
                                if (readable && activity.isCached(id)) {
                                    protectedTrack = true;
                                }

                                if (!protectedTrack) {
                                    activity.audioCacheService.setFlagged(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null) {
            AudioCacheService cacheService = activity.audioCacheService;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean changed = (Boolean) result;

        // A cancelled task skips the redraw even if records changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

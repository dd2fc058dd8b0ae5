/*
 * Reconciles the cache entries of an Audio20870 playlist with the storage state and the player
 * service off the UI thread, then refreshes the list if anything changed. The background pass
 * clears cache flags for files that can no longer be read, and starts downloads that are still
 * queued. When a player service is present, it also moves stale PLAYING or STREAMING entries to
 * STOPPED and copies the service's play state onto the current item. onPostExecute then calls
 * notifyDataSetChanged on the UI thread, and only when the pass reported a change.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStateTask  extends AsyncTask {
	/**
	 * Must be assigned before execute(); doInBackground reads it without a null check.
	 */
	Audio20870 audio;
	@Override
	protected final Object doInBackground(Object... params) {
		boolean updateList = false;
		// With no playlist or no cache service, the pass does nothing and returns false, so no
		// refresh follows.
		if (audio.playlist == null || audio.audioCacheService == null) {
			if (audio.playlist != null) {
				AudioCacheService service = audio.audioCacheService;
			}
		} else {
			// Storage state is read once per pass, so every item in this run is judged against the
			// same readable and writable values.
			boolean canRead = FileUtils.isExternalStorageReadable();
			boolean canWrite = FileUtils.isExternalStorageWritable();
			if (audio.audioService != null) {
				// runningService is true only when the service is playing this activity's
				// playlist; otherwise no item can be marked as now playing.
				boolean runningService = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem audioNow;
				if (runningService) {
					audioNow = audio.audioService.getCurrentItem();
				} else {
					audioNow = AudioItem.empty();
				}
				int count = audio.playlist.size();
				for (int i = 0; i < count; i++) {
					// Checked before each item so that a cancel stops the pass between items;
					// changes made so far remain in the cache service.
					if (isCancelled()) {
						break;
					}
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						CacheItem ci;
						DownloadStatus state;
						boolean nowPlaying = AudioItem.isSame(item, audioNow);
						if (audio.audioCacheService.containsItem(fileName)) {
							ci = audio.audioCacheService.getCacheItem(fileName);
							if (ci.isFlagged()) {
								// A flagged entry is unflagged when storage cannot be read or the
								// track file is not cached.
								if (!canRead || !audio.isTrackCached(fileName)) {
									audio.audioCacheService.setFlagged(fileName, false);
									updateList = true;
								}
							}
							state = ci.getState();
							// Queued entries start downloading only when storage is writable and
							// the item is downloadable and not local.
							if (canWrite && state == DownloadStatus.QUEUED) {
								if (item.isDownloadable() && !item.getTrackType().isLocal()) {
									audio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((state == DownloadStatus.PLAYING || state == DownloadStatus.STREAMING)) {
								if (!runningService || !nowPlaying) {
									audio.audioCacheService.setState(fileName, DownloadStatus.STOPPED);
									updateList = true;
								}
							}
						}
						// Runs even without a cache entry, so the current item's state is set from
						// the service. Example: a cached entry marked PLAYING whose item is now
						// streaming skips the STOPPED reset, because nowPlaying is true, and is
						// then set to STREAMING.
						if (runningService && nowPlaying) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setState(fileName, DownloadStatus.STREAMING);
									updateList = true;
								} else {
									audio.audioCacheService.setState(fileName, DownloadStatus.PLAYING);
									updateList = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setState(fileName, DownloadStatus.PAUSED);
								updateList = true;
							}
						}
					}
				}
			} else {
				// Without a player service only the flag check runs; download states are left
				// untouched.
				int count = audio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						if (audio.audioCacheService.containsItem(fileName)) {
							CacheItem ci = audio.audioCacheService.getCacheItem(fileName);
							if (ci.isFlagged()) {
								if (!canRead || !audio.isTrackCached(fileName)) {
									audio.audioCacheService.setFlagged(fileName, false);
									updateList = true;
								}
							}
						}
					}
				}
			}
		}
		// AsyncTask is used raw, so the result is boxed as a Boolean for onPostExecute to unbox.
		return new Boolean(updateList);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A task cancelled after its background pass skips the refresh.
		if (!isCancelled()) {
			boolean refresh = ((Boolean) result).booleanValue();
			if (refresh) {
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}

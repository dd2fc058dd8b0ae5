/*
 * Runs in the background to bring the cache service's per-item flags and download states into line
 * with the playlist and the audio service, then refreshes the list on the UI thread if anything
 * changed. doInBackground walks the playlist once and returns whether it changed anything;
 * onPostExecute uses that result to decide on notifyDataSetChanged. The audio field must be set
 * before execute, since every step reads through it.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio20837CacheSyncTask extends AsyncTask<Void,Void,Boolean> {
	
	Audio20837 audio;
	
	@Override
	protected final Boolean doInBackground(final Void... params) {
		// Set whenever a flag or state is changed, and returned as the task result.
		boolean ui = false;
		if ((audio.playlist != null) && (audio.cacheService != null)) {
			final boolean read  = FileUtils.isExternalStorageReadable();
			final boolean write = FileUtils.isExternalStorageWritable();
			if (audio.audioService != null) {
				// playing is true only when the service holds a playlist matching this one;
				// otherwise the empty item is compared instead of the current one.
				final boolean  playing = audio.playlist.matches(audio.audioService.getPlaylist());
				final AudioItem play   = playing ? audio.audioService.getCurrentItem() : AudioItem.empty();
				final int      count   = audio.playlist.size();
				// Cancellation is checked before each item, so a cancelled sync stops partway and
				// keeps the changes already made.
				for (int i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String  id      = item.getUri();
						final boolean compare = AudioItem.isSame(item, play);
						if (audio.cacheService.containsItem(id)) {
							final CacheItem cacheItem = audio.cacheService.getCacheItem(id);
							if (cacheItem.isFlagged()) {
								if (!read || !audio.isCached(id)) {
									audio.cacheService.setFlagged(id, false);
									ui = true;
								}
							}
							final DownloadStatus status = cacheItem.getState();
							// A QUEUED item is started only when storage is writable and the item
							// is downloadable and not local; with storage not writable it falls to
							// the else branch, where QUEUED matches neither state and nothing
							// happens.
							if (write && (status == DownloadStatus.QUEUED)) {
								if (item.isDownloadable() && !item.getTrackType().isLocal()) {
									audio.cacheService.startDownload(item.getUri(), false, false);
								}
							} else {
								if ((status == DownloadStatus.PLAYING) || (status == DownloadStatus.STREAMING)) {
									// A PLAYING or STREAMING mark on any item other than the
									// service's current one is reset to STOPPED.
									if (!playing || !compare) {
										audio.cacheService.setState(id, DownloadStatus.STOPPED);
										ui = true;
									}
								}
							}
						}
						// This runs even when the cache has no entry for the id, so setState may
						// be called for an uncontained item.
						if (playing && compare) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setState(id, DownloadStatus.STREAMING);
									ui = true;
								} else {
									audio.cacheService.setState(id, DownloadStatus.PLAYING);
									ui = true;
								}
							} else {
								// A player that is neither playing nor paused leaves the current
								// item's state as set above.
								if (audio.audioService.isPaused()) {
									audio.cacheService.setState(id, DownloadStatus.PAUSED);
									ui = true;
								}
							}
						}
					}
				}
			} else {
				// Without the audio service only the flag cleanup runs, and play states are left
				// untouched.
				final int count = audio.playlist.size();
				for (int i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String id = item.getUri();
						if (audio.cacheService.containsItem(id)) {
							final CacheItem cacheItem = audio.cacheService.getCacheItem(id);
							if (cacheItem.isFlagged()) {
								if (!read || !audio.isCached(id)) {
									audio.cacheService.setFlagged(id, false);
									ui = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(ui);
	}
	
	@Override
	protected final void onPostExecute(final Boolean result) {
		// Handle when we haven't been cancelled.
		if (!isCancelled()) {
			if (result) {
				// The list adapter must be a BaseAdapter, or this cast throws.
				final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected final void onCancelled() {
		// Currently we do not do any work when cancelled.
	}

}

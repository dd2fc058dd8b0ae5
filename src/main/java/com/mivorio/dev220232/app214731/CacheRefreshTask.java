package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task to handle the job of updating the cache items that 
 * are no longer valid.  
 */
final class CacheRefreshTask extends AsyncTask 
{
	/**
	 * Has to be set before execute(); doInBackground dereferences it directly.
	 */
	Audio21058 activity = null;

	/**
	 * Background pass that fixes cache entries whose state no longer matches storage or playback.
	 * The returned Boolean is true when any entry was changed.
	 */
	@Override
	protected Object doInBackground(Object[] params) 
	{
		boolean isDirty = false;
		
		// Returns false at once when either the playlist or the cache service is missing.
		if ((activity.playlist != null) && (activity.audioCacheService != null))
		{
			boolean externalIsReadable = FileUtils.isExternalStorageReadable();
			boolean externalIsWriteable = FileUtils.isExternalStorageWritable();

			if (activity.audioService != null)
			{
				// Only when both sides hold the same list can an item here be the service's
				// current item; sameFile is always used together with this flag.
				boolean sameItemLoaded = activity.playlist.matches(activity.audioService.getPlaylist());
	
				AudioItem loadedItem = AudioItem.empty();
				if (sameItemLoaded)
					loadedItem = activity.audioService.getCurrentItem();
				
				int count = activity.playlist.size();
				
				// Stops early on cancel and keeps whatever cache changes were already made.
				for (int counter = 0; ((counter < count) && !this.isCancelled()); ++counter)
				{
					AudioItem item = activity.playlist.getItem(counter);
					if (item != null)
					{
						String filename = item.getUri();
						boolean sameFile = AudioItem.isSame(item, loadedItem);
	
						// Check to see if the external storage state has 
						// changed for any item we know of.
						if (activity.audioCacheService.containsItem(filename))
						{
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(filename);
	
							// If we can't read from external storage, mark 
							// everything that says it is there as not.
							// If we can read from external storage, verify 
							// that the location exists.
							if (cacheItem.isFlagged())
							{
								// With no readable storage every cached entry is unflagged;
								// isCached is consulted only when storage is readable.
								boolean cacheError = !externalIsReadable;
								if (!cacheError && externalIsReadable)
									cacheError = !Audio21058.isCached(activity, filename);
	
								if (cacheError)
								{
									activity.audioCacheService.setFlagged(filename, false);
									isDirty = true;
								}
							}
	
							DownloadStatus state = cacheItem.getState();
							
							// Queued downloads are requested again only for remote, downloadable
							// items and only while storage is writable.
							if (externalIsWriteable && (state == DownloadStatus.QUEUED))
							{
								if (item.isDownloadable() && !item.getTrackType().isLocal())
									activity.audioCacheService.startDownload(item.getUri(), false, false);
							}
							else if ((state == DownloadStatus.PLAYING) || (state == DownloadStatus.STREAMING))
							{
								if (!sameItemLoaded || !sameFile)
								{
									activity.audioCacheService.setState(filename, DownloadStatus.STOPPED);
									isDirty = true;
								}
							}
						}
						
						// Copies the service's playing, streaming or paused state onto the loaded
						// item on each pass, marking the list dirty every time.
						if (sameItemLoaded && sameFile)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setState(filename, DownloadStatus.STREAMING);
									isDirty = true;
								}
								else
								{
									activity.audioCacheService.setState(filename, DownloadStatus.PLAYING);
									isDirty = true;
								}
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(filename, DownloadStatus.PAUSED);
								isDirty = true;
							}
						}
					}
				}
			}
			else
			{
				// Make sure we don't have any cacheError items anywhere
	        	int count = activity.playlist.size();
	        	// With no playback service, only entries whose cached file can't be found are
	        	// cleared.
	        	for (int counter = 0; ((counter < count) && !this.isCancelled()); ++counter)
	        	{
	        		AudioItem item = activity.playlist.getItem(counter);
	        		if (item != null)
	        		{
	        			String filename = item.getUri();
	        			if (activity.audioCacheService.containsItem(filename))
	        			{
	        				CacheItem cacheItem = activity.audioCacheService.getCacheItem(filename);
	        				
	        				if (cacheItem.isFlagged())
	        				{
								boolean cacheError = !externalIsReadable;
								if (!cacheError && externalIsReadable)
									cacheError = !Audio21058.isCached(activity, filename);
	
								if (cacheError)
								{
									activity.audioCacheService.setFlagged(filename, false);
									isDirty = true;
								}
	        				}
	        			}
	        		}
	        	}
			}
		}
		else
		{
			if (activity.playlist != null)
			{
				if (activity.audioCacheService != null)
				{
				}
			}
		}

		return new Boolean(isDirty);
	}

	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		Boolean changeMade = (Boolean)result;
		// Skips the refresh when cancelled or when nothing changed.
		if (!this.isCancelled() && changeMade.booleanValue())
		{
			// Update the list if any changes were made
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}

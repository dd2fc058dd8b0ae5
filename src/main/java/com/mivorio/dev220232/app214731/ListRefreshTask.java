package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task to handle the job of updating the state icons in the item list.
 *  
 */
final class ListRefreshTask extends AsyncTask 
{
	/**
	 * Must be assigned before execute(); doInBackground reads it without a null check.
	 */
	Audio21057 activity = null;

	/**
	 * Runs off the UI thread, so the per-item isAudioFileAvailable checks don't block the list. The
	 * returned Boolean is true when any cache entry was changed.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// This task will catch situations in which a cache item shows 
		// that it's playing, but it really isn't.  It calls the 
		// appropriate methods for each item that requires a change to 
		// its cache status so that the list icon can be updated 
		// accordingly.

		boolean isDirty = false;
		
		// With no playlist or no cache service there is nothing to check, and the task returns
		// false.
		if ((activity.playlist != null) && (activity.audioCacheService != null))
		{
			boolean externalIsReadable = FileUtils.isExternalStorageReadable();
			boolean externalIsWriteable = FileUtils.isExternalStorageWritable();

			if (activity.audioService != null)
			{
				// When the service holds a different playlist, no item here can be the loaded one,
				// so every use of sameFile below is paired with sameItemLoaded.
				boolean sameItemLoaded = activity.playlist.matches(activity.audioService.getPlaylist());
	
				AudioItem loadedItem = AudioItem.empty();
				if (sameItemLoaded)
					loadedItem = activity.audioService.getCurrentItem();
				
				int count = activity.playlist.size();
				
				// Checking isCancelled on each pass lets a cancel stop the scan early; cache
				// changes already made stay in place.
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
								// Unreadable storage counts as an error for every cached item
								// without touching the file system.
								boolean cacheError = !externalIsReadable;
								if (!cacheError && externalIsReadable)
									cacheError = !activity.isAudioFileAvailable(filename);
	
								if (cacheError)
								{
									activity.audioCacheService.setFlagged(filename, false);
									isDirty = true;
								}
							}
	
							DownloadStatus state = cacheItem.getState();
							
							// A queued remote item is requested again only while storage is
							// writable. When it isn't, QUEUED matches neither branch and nothing
							// changes.
							if (externalIsWriteable && (state == DownloadStatus.QUEUED))
							{
								if (item.isDownloadable() && !item.getTrackType().isLocal())
									activity.audioCacheService.startDownload(item.getUri(), false, false);
							}
							else if ((state == DownloadStatus.PLAYING) || (state == DownloadStatus.STREAMING))
							{
								// A row still showing playback that isn't the service's current
								// item is reset to STOPPED.
								if (!sameItemLoaded || !sameFile)
								{
									activity.audioCacheService.setState(filename, DownloadStatus.STOPPED);
									isDirty = true;
								}
							}
						}
						
						// The loaded item's state is copied from the service on every pass, and
						// isDirty is set even if the state was already the same. When the service
						// is neither playing nor paused, the state is left as is.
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
	        	// Without the playback service only the cache-error check runs; playback states
	        	// are not touched.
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
									cacheError = !activity.isAudioFileAvailable(filename);
	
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
	protected void onPostExecute(Object result) {
		Boolean changeMade = (Boolean)result;
		// AsyncTask calls this on the UI thread, where notifyDataSetChanged has to run. A
		// cancelled task leaves the list alone even if entries changed.
		if (!this.isCancelled() && changeMade.booleanValue())
		{
			// Update the list if any changes were made
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}

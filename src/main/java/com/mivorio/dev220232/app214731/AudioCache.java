package com.mivorio.dev220232.app214731;

/**
 * Declares the behaviors that are required to use a set 
 * of CacheItem instances as an audio cache.
 *  
 */
public interface AudioCache 
{
	public String getFileName();
	
	/**
	 * Callers use an item's file name as the key and check containsItem before getCacheItem.
	 */
	public CacheItem getCacheItem(String key);

	/**
	 * The refresh tasks use setState to reset stale playback rows and setFlagged(key, false) to
	 * mark files that are missing.
	 */
	public void setState(String key, DownloadStatus newState);

	public void setStateAndPosition(String key, int position, DownloadStatus newState);

	public void setPlaybackPosition(String key, int position);

	public void setFlagged(String key, boolean newFlag);

	public void setLocation(String key, String newLocation);
	
	public void addStateListener(CacheStateListener listener);

	public boolean containsItem(String itemName);
	
	public boolean isComplete(String itemName);

	public DownloadStatus getState(String itemName);

	public String getFilePath(String itemName);

	public String getUrl(String itemName);

	public String getDisplayName(String itemName);
}

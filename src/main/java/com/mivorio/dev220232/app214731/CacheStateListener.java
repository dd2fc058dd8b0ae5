package com.mivorio.dev220232.app214731;

/**
 * Allows external classes to register a listener for state changes 
 * to the download status of items in the cache.
 *  
 */
public interface CacheStateListener {
	/**
	 * Called with the item name and its new download state.
	 */
	public void onStateChanged(String itemName, DownloadStatus newState);
}

/*
 * Fans each cache state change out twice: first as a broadcast through the service, then as a
 * direct call to the service's current listener.
 */
package com.mivorio.dev220232.app214731;

/**
 * Attached to the service's cache map: every state change is broadcast as STATUS_CHANGE and passed
 * on to the listener a client set with addStateListener.
 */
final class CacheChangeListener implements CacheStateListener {
	final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String itemName, DownloadStatus newState) {
		service.broadcastStatusChange(itemName, newState);
		// Read once into a local, so a listener cleared between the check and the call is never
		// called through null.
		final CacheStateListener listener = service.listener;
		if (listener != null)
			listener.onStateChanged(itemName, newState);
	}
}

/*
 * Stored in CacheItem and written by name, so renaming a constant makes saved entries unreadable.
 */
package com.mivorio.dev220232.app214731;

/**
 * State of one cache entry: its download progress, or what the player is doing with it.
 */
public enum DownloadStatus {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	STOPPED,
	PAUSED
}

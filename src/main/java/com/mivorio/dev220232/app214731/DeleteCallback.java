/*
 * Remembers the entry key (from) and the file path of one delete request, and applies the outcome
 * to AudioCacheService when onDeleteFinished is called.
 */
package com.mivorio.dev220232.app214731;

/**
 * Outcome of deleting a cached file: on success the entry is unflagged, set READY and DELETED is
 * broadcast; on failure an error naming the file is broadcast.
 */
final class DeleteCallback implements DeleteCallback2 {
	final AudioCacheService service;
	private final String from;
	private final String path;

	DeleteCallback(AudioCacheService service, String from, String path) {
		this.service = service;
		this.from = from;
		this.path = path;
	}

	@Override
	public void onDeleteFinished(boolean success) {
		if (success) {
			service.setFlagged(from, false);
			service.setState(from, DownloadStatus.READY);
			service.broadcastDeleted(from, path);
		} else {
			// On failure the entry's flag and state are left as they were.
			service.broadcastErrorMessage(from, "Unable to delete " + path);
		}
	}
}

package com.mivorio.dev220232.app214731;

/**
 * Notified from FileDeleteTask.onPostExecute on the UI thread, never after cancellation.
 */
public interface DeleteCallback2 {

	/**
	 * Call back method to notify success (or failure) of a delete operation
	 * @param success true if the file was deleted
	 */
	void onDeleteFinished(boolean success);
}

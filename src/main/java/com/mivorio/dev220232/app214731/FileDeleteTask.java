/*
 * Deletes, in the background, the file at the path passed as the first execute argument, and
 * reports the outcome to a DeleteCallback2 unless the task was cancelled.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements TrackInfoTask {
    private DeleteCallback2 callback;

    public FileDeleteTask(DeleteCallback2 callback) {
        this.callback = callback;
    }

    protected final Object doInBackground(Object params[]) {
        String path = (String) params[0];
        File file = new File(path);
        boolean status;
        // A cancel before the work starts skips the delete and yields false.
        if (!isCancelled())
            status = file.delete();
        else
            status = false;
        return Boolean.valueOf(status);
    }

    /**
     * Releasing the callback on cancel means no result is reported afterwards.
     */
    protected final void onCancelled() {
        callback = null;
    }

    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        if (!isCancelled() && callback != null)
            callback.onDeleteFinished(result.booleanValue());
    }
}

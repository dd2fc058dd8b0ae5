/*
 * A single callback through which a stream status reading is handed back.
 */
package com.mivorio.dev220232.app214731;

/**
 * Called once on the UI thread with the status an UrlInfoTask read, or StreamInfo.empty(),
 * unless the task was cancelled.
 */
public interface StreamInfoListener {

    void onStreamInfo(StreamInfo info);

}

package com.mivorio.dev220232.app214731;

/**
 * Called at most once per IcyMetadataTask, on the UI thread, unless the task was cancelled or
 * detached.
 */
public interface MetadataListener {

    /**
     * Call back method to deliver metadata.
     *
     * @param streamTitle Stream title metadata or empty string if none provided by stream
     * @param streamName  Stream name metadata or empty string if none provided by stream
     */
    void onMetadata(String streamTitle, String streamName);

}

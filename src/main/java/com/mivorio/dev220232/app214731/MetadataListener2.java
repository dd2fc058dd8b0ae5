/*
 * Declares the single callback through which metadata tasks hand their tags to the UI.
 */
package com.mivorio.dev220232.app214731;

/**
 * Called once on the UI thread with the tags a MetadataLoadTask or StreamInfoTask read, unless
 * the task was cancelled.
 */
public interface MetadataListener2 {

    void onMetadata(TrackMetadata metadata);

}

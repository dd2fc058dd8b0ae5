/*
 * Holds a stream's title and name, both empty until set.
 */
package com.mivorio.dev220232.app214731;

final class StreamMetadata {
    String streamTitle;
    String streamName;

    StreamMetadata() {
        streamTitle = "";
        streamName = "";
    }
}

/*
 * Keeps a running byte total for one download path and forwards it to the FileDownloader on each
 * progress check until stopped is set.
 */
package com.mivorio.dev220232.app214731;

final class FileProgressTracker
        implements ProgressListener {
    final FileDownloader downloader;
    boolean stopped;
    private String path;
    private long totalBytes;

    FileProgressTracker(FileDownloader downloader, String path) {
        this.downloader = downloader;
        this.path = path;
    }

    public final boolean checkProgress(long numBytesToWrite) {
        if (!stopped) {
            // The reported total covers bytes already added and excludes numBytesToWrite, which is
            // passed separately.
            downloader.reportProgress(path, numBytesToWrite, totalBytes);
        }
        return stopped;
    }

    public final void addBytes(long numBytesWritten) {
        totalBytes += numBytesWritten;
    }
}

package com.mivorio.dev220232.app214731;

/**
 * Implementations keep the running byte total. A true from checkProgress asks the writer to stop.
 */
public interface ProgressListener {

    /**
     * Check the progress of a process which writes to the file.
     * @param numBytesToWrite number of bytes the process will attempt to write
     * @return true if the process should stop writing as soon as it is safe to do so.
     */
    boolean checkProgress(long numBytesToWrite);

    /**
     * Add numBytesWritten to total which has been written to the file.
     * @param numBytesWritten number of bytes added to the file
     */
    void addBytes(long numBytesWritten);
}

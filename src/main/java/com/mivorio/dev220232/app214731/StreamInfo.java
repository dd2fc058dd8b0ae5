/*
 * An immutable value holding one status reading. The package-private constructor sets every field
 * once and getters only read them. The shared EMPTY instance stands for a failed read.
 */
package com.mivorio.dev220232.app214731;

/**
 * The status of a SHOUTcast stream, from the seven fields of its /7.html page:
 * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 */
public final class StreamInfo {
    // Callers compare with empty() by identity, so there is only one.
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Takes the values in the page's field order, so a parser can pass the seven fields in the
     * order they arrive.
     */
    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The shared instance that stands for "no status could be read".
     */
    public static StreamInfo empty() {
        // Always the same object, so info == StreamInfo.empty() tells a failed read apart from a
        // real status with zero listeners and an empty title.
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * 0 when the stream is offline, any other value when it is online.
     */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * The bitrate as the page reports it; no unit conversion is done here.
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Never null; "" when the stream names no song.
     */
    public String getSongTitle() {
        return songTitle;
    }
}

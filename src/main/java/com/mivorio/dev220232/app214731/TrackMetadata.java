/*
 * Holds the six tags of one track, each possibly null. Only TrackMetadataBuilder sets them,
 * through the package-private constructor.
 */
package com.mivorio.dev220232.app214731;

/**
 * The tags of one track, as TrackMetadataBuilder collects them. A tag the file lacks is null.
 */
public final class TrackMetadata {
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so outside this package instances come from TrackMetadataBuilder.build() or
     * empty().
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * No tags at all, for a track that could not be read.
     */
    public static TrackMetadata empty() {
        // A builder with nothing set builds a TrackMetadata whose six tags are all null.
        return new TrackMetadataBuilder().build();
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}

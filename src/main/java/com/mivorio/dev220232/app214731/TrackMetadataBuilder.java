/*
 * Gathers a track's tags through chained setters that each return the same builder. build() then
 * copies the current values into an immutable TrackMetadata.
 */
package com.mivorio.dev220232.app214731;

/**
 * Collects the tags of a track one by one and builds the TrackMetadata.
 */
final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Tags that were never set stay null. Each call builds a new TrackMetadata from the values as
     * they are now, so the builder can be changed and built again.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}

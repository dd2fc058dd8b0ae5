/*
 * doInBackground calls extractMetadata. It opens a MediaMetadataRetriever on the source, builds a
 * TrackMetadata from the title, artist, album, year, duration and genre tags, and always releases
 * the retriever. onPostExecute then delivers the result to the listener. A failed read yields
 * TrackMetadata.empty() rather than an exception.
 */
package com.mivorio.dev220232.app214731;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of the track at the URI in params[0] (a file path or an http(s) URL, not an
 * asset and not a live stream) off the UI thread and passes them to the listener unless
 * cancelled.
 */
public final class StreamInfoTask extends AsyncTask implements TrackInfoTask {
    private MetadataListener2 listener;

    public StreamInfoTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    private static TrackMetadata extractMetadata(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // HTTP and HTTPS sources go through the overload that takes a header map, here
                // empty; anything else is passed as a plain path.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            // falls back to the album artist when no artist is set, as MetadataLoadTask does
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null
                            ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // an unreadable source or format
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the try block threw, since it returns on success; the caller then gets
        // empty metadata.
        return TrackMetadata.empty();
    }

    protected final Object doInBackground(Object[] params) {
        // params[0] must be a String, so the task is executed with the URI as its only argument.
        return extractMetadata((String) params[0]);
    }

    protected final void onCancelled() {
        // Dropping the listener keeps a late result from being delivered.
        this.listener = null;
    }

    protected final void onPostExecute(Object obj) {
        // The cast holds because doInBackground returns only what extractMetadata built.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadata((TrackMetadata) obj);
        }
    }
}

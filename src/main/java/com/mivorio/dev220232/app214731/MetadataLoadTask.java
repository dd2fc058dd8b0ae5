/*
 * Reads tags from an audio asset on a background thread and hands the result to a listener on the
 * main thread. doInBackground wraps its single AssetFileDescriptor parameter and extractMetadata
 * reads title, artist, album, year, duration and genre. onPostExecute delivers the result unless
 * the task was cancelled. Cancelling nulls the listener, so a late result is dropped.
 */
package com.mivorio.dev220232.app214731;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {
    private MetadataListener2 listener;

    public MetadataLoadTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    /**
     * Only the first array element is used, and TrackMetadata.empty() is returned when that
     * element is null or reading fails.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor afdArray[]) {
        if (afdArray[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = afdArray[0];
                // The offset and length limit reading to this asset's region of the file
                // descriptor.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // falls back to the album artist when no artist is set
                return new TrackMetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // setDataSource throws this for a source it cannot read; the error is printed and
                // execution falls through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // release runs whether or not reading succeeded, freeing the retriever's
                    // native resources.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackMetadata.empty();
    }

    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor; an empty array throws before any reading
        // starts.
        return extractMetadata(new AssetFileDescriptor[] {(AssetFileDescriptor) params[0]});
    }

    protected final void onCancelled() {
        this.listener = null;
    }

    protected final void onPostExecute(Object obj) {
        TrackMetadata metadata = (TrackMetadata) obj;
        // Nothing is delivered after a cancel or once the listener has been cleared.
        if (!isCancelled() && this.listener != null) {
        	this.listener.onMetadata(metadata);
        }
    }
}

/*
 * Fetches a SHOUTcast server's /7.html status page on a background thread and parses its seven
 * comma-separated fields into a StreamInfo. doInBackground calls readStatus, and onPostExecute
 * passes the result to the listener. Calling cancel() leads to onCancelled, which clears the
 * listener, so a late result has nowhere to go. Any network error or malformed page yields
 * StreamInfo.empty() rather than an exception.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the SHOUTcast status page (/7.html) of the live stream at params[0] off the UI thread and
 * passes it to the listener unless cancelled. Any failure gives StreamInfo.empty().
 */
public final class UrlInfoTask extends AsyncTask implements TrackInfoTask {
    /**
     * Set by the constructor and nulled in onCancelled. onPostExecute checks it before every
     * delivery.
     */
    private StreamInfoListener listener;

    public UrlInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    private static StreamInfo readStatus(String streamUri) {
        BufferedReader reader = null;
        try {
            URL stream = new URL(streamUri);
            // The page sits at the root of the stream's server, e.g. http://host:8000/7.html.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            URLConnection connection = page.openConnection();
            // A SHOUTcast v1 server sends the audio instead of the page to clients that are not
            // browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder html = new StringBuilder();
            String line;
            // Reading stops as soon as the closing body tag has been appended, so the rest of the
            // response is never read. Lines are joined without newlines.
            while (html.indexOf("</body>") < 0 && (line = reader.readLine()) != null) {
                html.append(line);
            }
            int start = html.indexOf("<body>");
            int end = html.indexOf("</body>");
            // Covers a page with no body tags, and one where the closing tag comes before the
            // opening tag.
            if (start < 0 || end < start) {
                return StreamInfo.empty();
            }
            // The body is "current,status,peak,max,unique,bitrate,song title"; the title is last
            // and may hold commas itself.
            String[] fields = html.substring(start + "<body>".length(), end).split(",", 7);
            // With fewer than six fields, or a non-numeric count, this throws a RuntimeException,
            // which the catch below turns into StreamInfo.empty(). If there are exactly six
            // fields, the title is "".
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                    fields.length > 6 ? fields[6] : "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // a malformed page: too few fields or a count that is not a number
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to clean up
                }
            }
        }
        // Reached only after one of the catches, because the success paths return inside the try.
        return StreamInfo.empty();
    }

    /**
     * params[0] must be the stream URI as a String; any other type fails the cast.
     */
    protected final Object doInBackground(Object[] params) {
        return readStatus((String) params[0]);
    }

    protected final void onCancelled() {
        // Dropping the listener keeps a late result from being delivered.
        this.listener = null;
    }

    protected final void onPostExecute(Object obj) {
        // Checks both flags so that nothing reaches a listener after cancel().
        if (!isCancelled() && this.listener != null) {
            this.listener.onStreamInfo((StreamInfo) obj);
        }
    }
}

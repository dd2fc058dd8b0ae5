/*
 * Opens a stream URL in the background, asking for ICY metadata. It takes the metadata interval
 * from the icy-metaint response field, or else from a header block read out of the body, skips
 * that many audio bytes, then reads one metadata block and extracts StreamTitle. The icy-name
 * field supplies the stream name. Playlist-type responses are abandoned at once. The result goes
 * to the MetadataListener on the UI thread unless the task was cancelled or detached.
 */
package com.mivorio.dev220232.app214731;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
    private boolean finished = false;
    private long connectTime;
    private MetadataListener callback;
    private String url;
    private long metadataStart;
    private long timeoutMs;

    public IcyMetadataTask(MetadataListener callback, long timeoutMs) {
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Clears the listener so nothing is delivered, without stopping the network work.
     */
    public final void detach() {
        callback = null;
    }

    /**
     * Returns the last URL attempted, or an empty string before doInBackground has set it.
     */
    public final String getUrl() {
        String u = "";
        if (url != null)
            u = url;
        return u;
    }

    /**
     * Only the first execute argument is used, as the stream URL.
     */
    protected final Object doInBackground(Object params[]) {
        return fetchMetadata(new String[] { (String) params[0] });
    }

    protected final void onCancelled() {
        callback = null;
        url = "";
        metadataStart = 0L;
    }

    /**
     * fetchMetadata always returns an object, so a failed fetch still produces a callback with
     * whatever fields were filled, empty strings otherwise.
     */
    protected final void onPostExecute(Object obj) {
        StreamMetadata metadata = (StreamMetadata) obj;
        if (!isCancelled() && callback != null) {
            if (metadata != null)
                callback.onMetadata(metadata.streamTitle, metadata.streamName);
            else
                callback.onMetadata("", "");
        }
    }

    private StreamMetadata fetchMetadata(String params[]) {
        StreamMetadata streamMetaData = new StreamMetadata();
        InputStream stream = null;
        try {
            // url is set before connecting so getUrl reports the attempt even when the connection
            // fails.
            url = params[0];
            connectTime = System.currentTimeMillis();
            URLConnection connection = (new URL(url)).openConnection();
            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio bytes.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            // A stalled server ends the read with an IOException instead of blocking the task.
            connection.setReadTimeout((int) timeoutMs);
            connection.connect();
            Map map = connection.getHeaderFields();
            stream = new BufferedInputStream(connection.getInputStream());
            if (map.containsKey("icy-name")) {
                streamMetaData.streamName = (String) ((List) map.get("icy-name")).get(0);
            }
            int metaStrLen = -1;
            if (map.containsKey("icy-metaint")) {
                List metaint = (List) map.get("icy-metaint");
                // A non-numeric value makes parseInt throw NumberFormatException, which the catch
                // clauses below do not handle.
                metaStrLen = Integer.parseInt((String) metaint.get(0));
            } else {
                // Combines the MIME types of all four playlist parsers so that a playlist response
                // can be recognised; a playlist carries no ICY metadata to read.
                int size = M3uParser.MIME_TYPES.size() + PlsParser.MIME_TYPES.size()
                        + AsxParser.MIME_TYPES.size() + XspfParser.MIME_TYPES.size();
                List<String> list = new ArrayList<String>(size);
                list.addAll(M3uParser.MIME_TYPES);
                list.addAll(PlsParser.MIME_TYPES);
                list.addAll(AsxParser.MIME_TYPES);
                list.addAll(XspfParser.MIME_TYPES);

                if (StreamTypeChecker.matches(connection, list)) {
                    //give up
                    finished = true;
                    return streamMetaData;
                } else {
                    //no metaint header field, so look for it in the response head

                    //read header
                    TextBuffer headerBuffer = new TextBuffer(4096);
                    // i counts bytes since the last time check; elapsed time is tested only when
                    // oldI passes 32768, so about every 32770 bytes, and a negative elapsed value
                    // (clock moved back) also ends the read.
                    int i = 0;
                    long timeStart = System.currentTimeMillis();
                    while (true) {
                        int c = stream.read();
                        if (c != -1) {
                            headerBuffer.append((char) c);
                            // The blank line "\r\n\r\n" ends the header block; end of stream also
                            // ends it, with whatever was read.
                            if (headerBuffer.endsWith("\r\n\r\n"))
                                break;
                            if (isCancelled())
                                return streamMetaData;
                            int oldI = i;
                            i = oldI + 1;
                            if (oldI > 32768) {
                                i = 0;
                                long elapsed = System.currentTimeMillis() - timeStart;
                                if (elapsed < 0L || elapsed >= timeoutMs) {
                                    finished = true;
                                    return streamMetaData;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    //parse metaint from header
                    Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                    // The field must be preceded by a CRLF; group 2 holds the value, taken up to
                    // the next CR because "." does not match line terminators.
                    Matcher matcher = pattern.matcher(headerBuffer.toString());
                    if (matcher.find())
                        metaStrLen = Integer.parseInt(matcher.group(2));
                }
            }
            if (metaStrLen != -1) {
                // Example with metaint 16000: reads 1–16000 are audio, read 16001 is the length
                // byte (2 gives 32), and reads 16002–16033 hold the metadata, after which the loop
                // stops.
                metadataStart = System.currentTimeMillis();
                StringBuilder metaStrBuilder = new StringBuilder(4080);
                int metaStrNumReads = 0;
                int nextChar;
                // The initial 4080 equals the largest possible block (255 × 16), so the stop test
                // below cannot fire before the length byte arrives; a length byte of 0 stops right
                // after it with no metadata.
                int metaBlockLen = 4080;
                while ((nextChar = stream.read()) != -1) {
                    metaStrNumReads++;
                    // the byte after the audio block gives the metadata length in 16-byte units
                    if (metaStrNumReads == metaStrLen + 1)
                        metaBlockLen = nextChar * 16;
                    boolean buildmeta;
                    if (metaStrNumReads > metaStrLen + 1) {
                        if (metaStrNumReads <= metaStrLen + 1 + metaBlockLen)
                            buildmeta = true;
                        else
                            buildmeta = false;
                    } else {
                        buildmeta = false;
                    }
                    // Zero bytes pad the block and are left out of the text.
                    if (buildmeta && nextChar != 0) {
                        char c = (char) nextChar;
                        metaStrBuilder.append(c);
                    }
                    if (metaStrNumReads >= metaStrLen + 1 + metaBlockLen || isCancelled()) {
                        break;
                    }
                } //end reading metadata
                // grab metadata
                Map<String, String> metaMap = parseMetadata(metaStrBuilder.toString());
                // Only StreamTitle is kept, with surrounding whitespace trimmed.
                if (metaMap.containsKey("StreamTitle")) {
                    streamMetaData.streamTitle = metaMap.get("StreamTitle");
                    streamMetaData.streamTitle = streamMetaData.streamTitle.trim();
                }
            } else {
                finished = true;
            }
        } catch (MalformedURLException e) {
            // return whatever was collected so far
        } catch (IOException e) {
            // return whatever was collected so far
        } finally {
            // The stream is closed on every path, including the early returns above.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return streamMetaData;
    }

    /**
     * Splits on ';' and keeps entries shaped Key='value' with a letters-only key, so
     * StreamTitle='A - B' maps StreamTitle to A - B; a value containing ';' is split apart, fails
     * the pattern and is dropped, and a repeated key keeps its last value.
     */
    private static Map parseMetadata(String str) {
        HashMap metadata = new HashMap();
        String entries[] = str.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < entries.length; i++) {
            Matcher matcher = pattern.matcher(entries[i]);
            if (matcher.find())
                metadata.put(matcher.group(1), matcher.group(2));
        }
        return metadata;
    }
}

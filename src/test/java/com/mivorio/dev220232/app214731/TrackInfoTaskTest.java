/*
 * Checks the background lookups for track information: UrlInfoTask reads a stream's SHOUTcast v1
 * status page, while MetadataLoadTask and StreamInfoTask read tags through MediaMetadataRetriever.
 * Each test passes a listener that stores the delivered value in result[0], starts the task, and
 * then idles the main looper so onPostExecute runs. A local HttpServer on a free port serves
 * /7.html, and it sends the status page only when the User-Agent contains Mozilla, so a passing
 * test also shows that the task sends a browser-like agent. Tag values are put into Robolectric's
 * retriever shadow for a given data source.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The track-info lookups: the SHOUTcast status page of a live stream and the tags of a track. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TrackInfoTaskTest {
    private HttpServer server;
    /**
     * A one-slot holder the listener lambdas can write to; null means nothing was delivered.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        // doInBackground runs at execute(); onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Like a SHOUTcast v1 server: the page only for a browser.
        server.createContext("/7.html", exchange -> {
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            // Traced through the assertions, the fields are 12 current listeners, status 1, 20
            // peak, 100 max, 9 unique and bitrate 128. The title contains commas, so everything
            // after the sixth comma is the title.
            byte[] body = ("<html><head></head><body>12,1,20,100,9,128,Artist - Song, Part 1, Live</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // Any other agent, or no agent, gets "ICY 200 OK" instead of the page.
            if (agent == null || !agent.contains("Mozilla")) {
                body = "ICY 200 OK".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Only /7.html is served, so the task must derive that page from this URL's host and port.
     */
    private String streamUrl(int port) {
        return "http://127.0.0.1:" + port + "/;stream.mp3";
    }

    private void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void urlInfoTaskReportsTheStatusPageOfTheStream() {
        new UrlInfoTask(info -> result[0] = info).execute(streamUrl(server.getAddress().getPort()));
        runMainLooper();

        StreamInfo info = (StreamInfo) result[0];
        assertEquals(1, info.getStatus());
        assertEquals(12, info.getCurrentListeners());
        assertEquals(20, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(9, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, Part 1, Live", info.getSongTitle());
    }

    @Test
    public void urlInfoTaskGivesEmptyForAnUnreachableStreamOrAPageWithoutStatus() throws Exception {
        // Binding and then closing leaves a port that nothing listens on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new UrlInfoTask(info -> result[0] = info).execute(streamUrl(closedPort));
        runMainLooper();
        // A failure delivers the shared StreamInfo.empty() instance, and assertSame checks it by
        // identity.
        assertSame(StreamInfo.empty(), result[0]);

        // Swaps in a page with no comma list, which must also give the empty result.
        server.removeContext("/7.html");
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>not a status</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Cleared so a value left from the first lookup can't pass the second check.
        result[0] = null;
        new UrlInfoTask(info -> result[0] = info).execute(streamUrl(server.getAddress().getPort()));
        runMainLooper();
        assertSame(StreamInfo.empty(), result[0]);
    }

    @Test
    public void metadataTasksHandArtistAlbumAndYearToTheirListener() throws Exception {
        // a bundled sound, opened as the screens open it
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio21058/blip_1.wav");
        // The shadow looks up metadata by data source, so this is the same descriptor, offset and
        // length the task will open.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asset Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Asset Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // a screen hands the bare descriptor to execute()
        new MetadataLoadTask(metadata -> result[0] = metadata).execute(afd);
        runMainLooper();
        TrackMetadata metadata = (TrackMetadata) result[0];
        assertEquals("Asset Artist", metadata.getArtist());
        assertEquals("Asset Album", metadata.getAlbum());
        assertEquals("1999", metadata.getYear());

        // A remote track with no artist tag shows its album artist.
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.mp3";
        // Only ALBUMARTIST is set and ARTIST is not, so getArtist falls back to the album artist.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Album Artist");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote Album");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "2004");
        new StreamInfoTask(m -> result[0] = m).execute(uri);
        runMainLooper();
        metadata = (TrackMetadata) result[0];
        assertEquals("Album Artist", metadata.getArtist());
        assertEquals("Remote Album", metadata.getAlbum());
        assertEquals("2004", metadata.getYear());
    }

    @Test
    public void aCancelledTaskDeliversNothing() {
        // The page is read, then the user backs out of the progress dialog before the result
        // reaches the UI thread.
        UrlInfoTask task = new UrlInfoTask(info -> result[0] = info);
        task.execute(streamUrl(server.getAddress().getPort()));
        // Cancelled through TrackInfoTask, the type that UrlInfoTask is assignable to.
        TrackInfoTask pending = task;
        // The inline executor has already read the page. Cancelling before the looper runs makes
        // AsyncTask call onCancelled instead of onPostExecute, so the listener never runs.
        pending.cancel(true);
        runMainLooper();
        assertNull(result[0]);
    }
}

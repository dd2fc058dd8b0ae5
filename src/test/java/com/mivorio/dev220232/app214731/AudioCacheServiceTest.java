/*
 * Tests AudioCacheService against a local HTTP server: downloading, deleting, refusing an HTML
 * answer, cancelling, and saving and reloading its cache map. setUp starts the server, installs a
 * ServiceHost and binds the service to get the instance. Most tests then send intents through
 * start() and pump the host so the work finishes synchronously. Slow or async steps use await(),
 * which polls while idling the main looper. Outcomes are checked through the service's state
 * methods, the files on disk and the broadcasts it sent.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix for every action, broadcast and extra name used below.
     */
    private static final String P = "com.mivorio.dev220232.app214731.";
    private static final byte[] SOUND = {'R', 'I', 'F', 'F', 1, 2, 3, 4};
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ServiceHost host;
    private AudioCacheService cache;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before the service is bound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port on loopback; base is then built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The three contexts give a normal audio file, an HTML page behind a .wav path, and a slow
        // audio answer.
        server.createContext("/a.wav", ex -> answer(ex, "audio/wav", SOUND, 1));
        server.createContext("/page.wav", ex -> answer(ex, "text/html; charset=utf-8", "<html></html>".getBytes(), 1));
        // 500 copies of 1024 bytes with a 20 ms pause between them take about ten seconds, leaving
        // time to cancel partway.
        server.createContext("/slow.wav", ex -> answer(ex, "audio/wav", new byte[1024], 500));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        host = ServiceHost.install();
        // The binder handed back is a WeakBinder, whose target is the service instance that the
        // tests call directly.
        app.bindService(new Intent(P + "AudioCache.action.START").setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                cache = (AudioCacheService) ((WeakBinder) binder).getTarget();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Pumping runs the bind, so cache is set before any test starts.
        host.pump();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Sends body `times` times, pausing between the copies, so a slow answer can be cancelled. */
    private static void answer(HttpExchange ex, String type, byte[] body, int times) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The declared length is the full repeated body. The long cast keeps body.length * times
        // from overflowing int.
        ex.sendResponseHeaders(200, (long) body.length * times);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < times; i++) {
                out.write(body);
                out.flush();
                if (times > 1) Thread.sleep(20);
            }
        } catch (IOException | InterruptedException closedByClient) {
        }
    }

    private void start(String action, String extra, String value) throws Exception {
        // Every extra is named P + "extra." + the short name, e.g. extra.FROM_URI. Pumping
        // finishes the request before returning.
        app.startService(new Intent(P + action).setPackage(app.getPackageName()).putExtra(P + "extra." + extra, value));
        host.pump();
    }

    /**
     * Returns the first broadcast with this action, or null, in which case the caller's next call
     * fails.
     */
    private Intent sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    /**
     * Checks up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * time so posted work runs. The final assert fails if the condition never held.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void downloadStoresTheFileAndDeleteRemovesIt() throws Exception {
        String url = base + "/a.wav";
        start("AudioCache.action.DOWNLOAD", "FROM_URI", url);
        File file = new File(cache.getFilePath(url));
        // The stored file must hold exactly the bytes the server sent.
        assertArrayEquals(SOUND, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadStatus.DOWNLOADED, cache.getState(url));
        assertTrue(cache.isComplete(url));
        Intent downloaded = sent(P + "AudioCache.broadcast.DOWNLOADED");
        // The DOWNLOADED broadcast names both the source URI and the local path.
        assertEquals(url, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(file.getPath(), downloaded.getStringExtra(P + "extra.TO_PATH"));

        start("AudioCache.action.DELETE", "FROM_URI", url);
        // The delete finishes asynchronously, so the test polls until the state goes back to
        // READY.
        await(() -> cache.getState(url) == DownloadStatus.READY);
        assertFalse(file.exists());
        assertFalse(cache.isComplete(url));
        assertEquals(url, sent(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void htmlAnswerIsRefusedWithError() throws Exception {
        String url = base + "/page.wav";
        start("AudioCache.action.DOWNLOAD", "FROM_URI", url);
        // An answer with a text/html content type ends in ERROR, and no file is left behind.
        assertEquals(DownloadStatus.ERROR, cache.getState(url));
        assertFalse(cache.isComplete(url));
        assertFalse(new File(cache.getFilePath(url)).exists());
        // The ERROR broadcast's FILE extra includes the refused content type.
        assertTrue(sent(P + "AudioCache.broadcast.ERROR").getStringExtra(P + "extra.FILE").contains("text/html"));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String url = base + "/slow.wav";
        // startDownload returns true when the request is accepted, and leaves a started service
        // intent.
        assertTrue(cache.startDownload(url, false, false));
        // deliver the download by hand, so the worker runs while the test goes on
        host.service(FileDownloader.class).onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waiting for DOWNLOADING makes sure the cancel hits a transfer that is already running.
        await(() -> cache.getState(url) == DownloadStatus.DOWNLOADING);
        cache.cancelDownload(url);
        host.pump();
        assertEquals(DownloadStatus.CANCELLED, cache.getState(url));
        // A cancelled download leaves no partial file behind.
        assertFalse(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void cacheMapIsSavedAndLoadedBackByFileName() throws Exception {
        String url = base + "/a.wav";
        cache.setLocation(url, "a.wav");
        cache.setFlagged(url, true);
        // Sets location, flag and state by hand, so the saved map holds a completed entry without
        // any download.
        cache.setState(url, DownloadStatus.DOWNLOADED);
        start("AudioCache.action.SAVE_CACHE", "FILENAME", "t_cache.dat");
        assertEquals("t_cache.dat", sent(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        // The state and flag are changed after saving, so only a real load can bring them back.
        cache.setState(url, DownloadStatus.READY);
        cache.setFlagged(url, false);

        cache.queueLoad("t_cache.dat");
        host.pump();
        assertEquals(DownloadStatus.DOWNLOADED, cache.getState(url));
        assertTrue(cache.isComplete(url));
        // The stored file name is resolved against getFileName() as its directory.
        assertEquals(new File(cache.getFileName(), "a.wav").getPath(), cache.getFilePath(url));

        // another file: the loaded one is saved first, then the missing file loads as an empty map
        cache.queueLoad("missing_cache.dat");
        host.pump();
        // The missing file yields a map without the URL, yet it is recorded as the loaded file.
        assertFalse(cache.containsItem(url));
        assertEquals("missing_cache.dat", cache.loadedFileName);
        assertTrue(new File(app.getFilesDir(), "t_cache.dat").exists());
    }
}

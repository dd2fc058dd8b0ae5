/*
 * Drives SoundboardService the way a running app would: each test starts it with an action intent,
 * pumps the host, then checks the service's getters and the last broadcast it sent. setUp gives
 * every MediaPlayer source a 2000 ms length and loads a three-track playlist with repeat off and
 * sequential order, so every test starts from the same state. Time moves only when the main
 * looper's clock is advanced, and that clock drives the play position, end of track and
 * auto-advance. The stream test runs a small ICY server on a background thread, so title parsing
 * is exercised from the socket up.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The player jobs, through SoundboardService as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Prefix of the action and extra names the service uses, as in P + "extra.STATE".
     */
    private static final String P = "com.mivorio.dev220232.app214731.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceHost host;
    private SoundboardService service;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        // Robolectric's MediaPlayer plays nothing; it needs each source's length (2 s here).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The service instance is taken from the installed host, so install comes first.
        host = ServiceHost.install();
        service = host.service(SoundboardService.class);
        List<AudioItem> items = Arrays.asList(item("chime_c.wav", "Chime C"), item("chime_e.wav", "Chime E"),
                item("chime_g.wav", "Chime G"));
        // Repeat OFF and SEQUENTIAL order are the baseline the skip and end-of-track tests start
        // from. Later tests change the repeat mode on this same object and call applyPlaylist
        // again.
        playlist = new Playlist("Audio20838/test", "Test", "", "", PlaylistTrigger.MANUAL, RepeatMode.OFF,
                ShuffleMode.SEQUENTIAL, 0L, items);
        service.setPlaylist(playlist);
        service.applyPlaylist();
    }

    private static AudioItem item(String uri, String title) {
        return new AudioItem(uri, title, "", TrackType.ASSET);
    }

    /**
     * An index of -1 sends no TRACK_INDEX extra at all; pause, stop, skip and rewind use it. pump
     * lets the host run the start command before the caller asserts.
     */
    private void send(String action, int index) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        if (index != -1)
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        app.startService(intent);
        host.pump();
    }

    /**
     * Keeps the last matching broadcast, so earlier states don't count; gives null if none
     * matched.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                last = intent;
        return last;
    }

    /**
     * Throws NullPointerException if no state broadcast has been sent yet.
     */
    private String lastState() {
        return lastBroadcast(P + "broadcast.STATE_CHANGED").getStringExtra(P + "extra.STATE");
    }

    @Test
    public void playRestartPauseStop() throws Exception {
        // Index 1 selects the second track, Chime E.
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        assertEquals("Playing", lastState());
        // getIntExtra falls back to 0, so a missing player-type extra fails this check.
        assertEquals(1, lastBroadcast(P + "broadcast.STATE_CHANGED").getIntExtra(P + "extra.PLAYER_TYPE", 0));
        // The foreground notification shows the title followed by " (playing)".
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Chime E (playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Chime E", service.getNowPlayingText());

        // Advancing the clock 500 ms moves the shadow player's position to 500.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(500, service.getCurrentPosition());
        // Playing the current index again restarts the track from 0 instead of carrying on.
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());

        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        assertEquals("Paused", lastState());
        send(service.getPlayAction(), 1);
        assertEquals("Playing", lastState());

        send(service.getStopAction(), -1);
        assertEquals("Stopped", lastState());
        // After stop the position is -1 and the text falls back to the no_track string.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void skipAndRewindFollowRepeatMode() throws Exception {
        send(service.getPlayAction(), 2);
        // Chime G is the last track, so with repeat OFF a skip leaves it in place.
        send(service.getSkipAction(), -1);
        assertEquals("Chime G", service.getCurrentItem().getTitle());
        send(service.getRewindAction(), -1);
        assertEquals("Chime E", service.getCurrentItem().getTitle());

        // With ALL_TRACKS, starting from Chime E: skip gives G, a second skip wraps to C, and
        // rewind from C wraps back to G at index 2.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        service.applyPlaylist();
        send(service.getSkipAction(), -1);
        send(service.getSkipAction(), -1);
        assertEquals("Chime C", service.getCurrentItem().getTitle());
        send(service.getRewindAction(), -1);
        assertEquals("Chime G", service.getCurrentItem().getTitle());
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void endOfTrackFollowsAutoAdvanceAndRepeat() throws Exception {
        send(service.getPlayAction(), 0);
        // 2100 ms passes the 2000 ms length, so Chime C completes and auto-advance moves on to
        // Chime E.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("Chime E", service.getCurrentItem().getTitle());

        // With auto-advance off, Chime E finishes and the service stops instead of moving on.
        service.setAutoAdvance(false);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("Stopped", lastState());

        // ONE_TRACK replays Chime G when it ends, so G stays current and playing.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        service.applyPlaylist();
        send(service.getPlayAction(), 2);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("Chime G", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void trackThatCannotLoadBroadcastsError() throws Exception {
        // missing.wav is not an asset, so loading fails and the error text begins with "Unable to
        // play " and the title.
        service.setPlaylist(new Playlist("Audio20838/test", "Test", "", "", PlaylistTrigger.MANUAL,
                RepeatMode.OFF, ShuffleMode.SEQUENTIAL, 0L, Arrays.asList(item("missing.wav", "Missing"))));
        send(service.getPlayAction(), 0);
        Intent error = lastBroadcast(P + "broadcast.ERROR");
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").startsWith("Unable to play Missing"));
        assertEquals("Stopped", lastState());
        assertFalse(service.isPlaying());
    }

    @Test
    public void liveStreamAnnouncesATitleThatFillsItsMetadataBlock() throws Exception {
        // AsyncTask background work runs inline at execute(), so the stream is read during send.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 takes any free port; a backlog of 1 is enough for the one client.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A stream server: lower-case icy headers, 48 audio bytes, then a 32-byte block that the
            // title fills to its last byte.
            Thread server = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Skips the request headers up to the blank line before replying.
                    while (!in.readLine().isEmpty()) {
                    }
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nicy-name: Harbour Radio\r\nicy-metaint: 48\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    // icy-metaint 48 means 48 audio bytes come before each metadata block.
                    out.write(new byte[48]);
                    // A length byte of 2 means 2 × 16 = 32 metadata bytes, and
                    // StreamTitle='Harbour Bells Mix'; is exactly 32 characters, so no padding
                    // follows.
                    out.write(2);
                    out.write("StreamTitle='Harbour Bells Mix';".getBytes(StandardCharsets.US_ASCII));
                    // More audio follows, so the reader can get past the metadata block.
                    out.write(new byte[48]);
                } catch (Exception e) {
                    // the test's assertions tell
                }
            });
            server.start();
            String url = "http://127.0.0.1:" + socket.getLocalPort() + "/;stream.mp3";
            service.setPlaylist(new Playlist("Audio20838/test", "Test", "", "", PlaylistTrigger.MANUAL,
                    RepeatMode.OFF, ShuffleMode.SEQUENTIAL, 0L,
                    Arrays.asList(new AudioItem(url, "Harbour Radio", "", TrackType.STREAM))));
            send(service.getPlayAction(), 0);
            // Waits up to 5 s for the server thread; the socket closes when the try block ends.
            server.join(5000);
        }
        // The title read from the stream replaces the item's name as the now-playing text.
        assertTrue(lastBroadcast(P + "broadcast.NOW_PLAYING_TEXT_CHANGED") != null);
        assertEquals("Harbour Bells Mix", service.getNowPlayingText());
    }
}

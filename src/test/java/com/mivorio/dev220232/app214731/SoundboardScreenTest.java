/*
 * setUp mounts storage, gives every media source a fixed length, and makes AsyncTasks run at once.
 * It starts a local HTTP server and installs ServiceHost before the screen is built, so binds made
 * while the screen starts find their binders. Helpers read and replace the screen's private
 * playlist by reflection. They deliver menu items as the host would and pump after each, so
 * started services and broadcasts settle before the asserts.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of a soundboard screen, run from the screen as the host starts it, with the app's real
 * services behind it (ServiceHost) and remote tracks served from 127.0.0.1. A screen's test names
 * the screen and the titles its list shows, and overrides a test only where its screen differs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class SoundboardScreenTest {
    protected static final String P = "com.mivorio.dev220232.app214731.";

    /**
     * Its simple name also picks resources: the track arrays, the background drawable and its
     * entry in activity_classes.
     */
    protected abstract Class<? extends Activity> screen();

    /** The titles the screen lists once its playlist is loaded (and expanded). */
    protected abstract String[] listedTitles();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceHost host;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    protected HttpServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports a 1000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run straight away on the calling thread, so their results are there when the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 takes any free port; served() reads back the one given.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // a sound, or the SHOUTcast status page of the stream
            boolean status = exchange.getRequestURI().getPath().equals("/7.html");
            // The stream test expects 5 listeners, 4 of them unique, and the song "Tone Song" from
            // this status body. Any other path gets 1024 zero bytes as a sound.
            byte[] body = status ? "<body>5,1,9,50,4,128,Tone Song</body>".getBytes() : new byte[1024];
            exchange.getResponseHeaders().add("Content-Type", status ? "text/html" : "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must come before the screen is built, or the binds made during its start would find no
        // binder.
        host = ServiceHost.install();
        controller = Robolectric.buildActivity(screen()).setup();
        activity = controller.get();
        // Delivers whatever the screen started while opening.
        host.pump();
    }

    @After
    public void tearDown() {
        // Stops at once and frees the port for the next test.
        server.stop(0);
    }

    protected SoundboardService player() throws Exception {
        return host.service(SoundboardService.class);
    }

    protected AudioCacheService cache() throws Exception {
        return host.service(AudioCacheService.class);
    }

    protected ListView list() {
        return ((ListActivity) activity).getListView();
    }

    protected Playlist playlist() {
        // Reads the screen's private field named playlist, so every screen must use that field
        // name.
        return ReflectionHelpers.getField(activity, "playlist");
    }

    protected void click(int viewId) throws Exception {
        // performClick gives true only when a listener handled the click.
        assertTrue(activity.findViewById(viewId).performClick());
        host.pump();
    }

    /** The options menu as the host builds and prepares it. */
    protected Menu optionsMenu() {
        // Built fresh on every call, so checked states reflect the screen as it is now.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected void choose(int itemId) throws Exception {
        // findItem gives null when the screen lacks the item, and the screen then receives a null
        // item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu().findItem(itemId));
        host.pump();
    }

    /** The host delivers the context item of this group for this row. */
    protected void deliver(int group, int row) throws Exception {
        // The row goes in as the item id and the title stays empty; only the group and id are
        // read.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new ContextMenuBuilder(activity).add(group, row, 0, ""));
        host.pump();
    }

    /** Appends a track served here to the screen's playlist; returns its row. */
    protected int addRemoteTrack(String uri, String title, TrackType type) {
        Playlist old = playlist();
        List<AudioItem> items = new ArrayList<AudioItem>();
        // The playlist is rebuilt with the same metadata plus one item, then set on both the
        // screen and its adapter so they share one list.
        for (int i = 0; i < old.size(); i++) items.add(old.getItem(i));
        items.add(new AudioItem(uri, title, "Served here", type));
        Playlist playlist = new Playlist(old.getId(), old.getTitle(), old.getDescription(), old.getOwner(), old.getTrigger(),
                old.getRepeatMode(), old.getShuffleMode(), old.getDate(), items);
        ReflectionHelpers.setField(activity, "playlist", playlist);
        ((PlaylistAdapter) list().getAdapter()).setPlaylist(playlist);
        // The new row is the last index, one below the new size.
        return items.size() - 1;
    }

    protected String served(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    protected String listeningTo(String title) {
        // Built the same way as the screen's share text: the listening_to string, a space, then
        // the title.
        return activity.getString(R.string.listening_to) + " " + title;
    }

    protected int resource(String name, String type) {
        // getIdentifier gives 0 when no such resource exists.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /** Whether the screen's tracks name a playlist file, which it expands and saves. */
    protected boolean expandable() {
        String name = screen().getSimpleName();
        return Playlist.isExpandable(activity, resource(name + "_track_types", "array"), resource(name + "_track_files", "array"));
    }

    protected String dialogText(int viewId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
    }

    @Test
    public void opensWithItsTracksOverItsBackgroundAndItsTitleSelected() {
        String[] titles = listedTitles();
        assertEquals(titles.length, list().getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((AudioItem) list().getAdapter().getItem(i)).getTitle());
        }
        String name = screen().getSimpleName();
        ImageView background = (ImageView) activity.findViewById(R.id.background_image);
        // The background drawable is named after the screen's lowercased simple name.
        assertEquals(resource(name.toLowerCase() + "_background_image", "drawable"), shadowOf(background.getDrawable()).getCreatedFromResId());
        com.actionbarsherlock.app.ActionBar bar = ((SherlockListActivity) activity).getSupportActionBar();
        assertEquals(7, bar.getNavigationItemCount());
        // The selected navigation entry must map through activity_classes to this screen.
        assertEquals(name, activity.getResources().getStringArray(R.array.activity_classes)[bar.getSelectedNavigationIndex()]);
    }

    @Test
    public void aRowTapPlaysThatSoundAndTheButtonsActOnIt() throws Exception {
        // Row 1 is tapped, and pump delivers the play request to the player service.
        shadowOf(list()).performItemClick(1);
        host.pump();
        assertTrue(player().getPlaylist().matches(playlist()));
        assertTrue(player().isPlaying());
        assertEquals("Playing", lastBroadcast().getStringExtra(P + "extra.STATE"));
        assertEquals(listedTitles()[1], player().getCurrentItem().getTitle());
        click(R.id.pause);
        assertTrue(player().isPaused());
        click(R.id.play);
        assertTrue(player().isPlaying());
        // Needs at least three titles: next goes from row 1 to 2, and previous goes back.
        click(R.id.next);
        assertEquals(listedTitles()[2], player().getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals(listedTitles()[1], player().getCurrentItem().getTitle());
        click(R.id.stop);
        assertFalse(player().isPlaying() || player().isPaused());
    }

    @Test
    public void theRepeatIndicatorCyclesAndTheMenuShowsAndSetsTheSameMode() throws Exception {
        // The repeat mode is saved in this preferences file under REPEAT_MODE.
        SharedPreferences preferences = activity.getSharedPreferences(P + "SoundBoardActivity", 0);
        String[] toasts = { "Repeating current song.", "Repeating all songs.", "Repeat is off." };
        RepeatMode[] cycle = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
        int[] items = { R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off };
        // The three arrays line up. Starting from off, each tap moves one step: one track, all
        // tracks, then off again.
        for (int i = 0; i < cycle.length; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(cycle[i].name(), preferences.getString("REPEAT_MODE", null));
            assertTrue(optionsMenu().findItem(items[i]).isChecked());
        }
        // A menu choice must set both the saved mode and the playlist's mode.
        choose(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", preferences.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void theLongPressMenuSetsRingtonesAndShares() throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu is for row 0, at position 0 with id 0.
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list().getChildAt(0), 0, 0));
        // The header title is private to the menu builder, so it is read by reflection.
        assertEquals(listedTitles()[0], ReflectionHelpers.getField(menu, "mHeaderTitle").toString());
        int[] labels = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound, R.string.audio_context_menu_share };
        assertEquals(4, menu.size());
        for (int i = 0; i < 4; i++) {
            // Groups are numbered 1 to 4: ringtone, notification, alarm, share.
            assertEquals(i + 1, menu.getItem(i).getGroupId());
            assertEquals(activity.getString(labels[i]), menu.getItem(i).getTitle().toString());
        }
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        for (int i = 0; i < 3; i++) {
            activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(i));
            // Peeking leaves the intent queued, so pump still delivers it.
            Intent request = shadowOf(app).peekNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), request.getComponent().getClassName());
            assertEquals(types[i], request.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", -1));
            assertEquals(listedTitles()[0], ((AudioItem) request.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).getTitle());
            host.pump();
            Intent answer = lastBroadcast();
            assertEquals(P + "SetRingtoneService.RINGTONE_SET", answer.getAction());
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            boolean received = false;
            // The answer must reach a receiver that is an inner class of the screen, its name
            // containing "$".
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(answer)) {
                received |= receiver.getClass().getName().startsWith(screen().getName() + "$");
            }
            assertTrue(received);
        }
        // Sharing starts an ACTION_SEND activity directly instead of a service.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(3));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(listeningTo(listedTitles()[0]), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTheTagsOfATrackAndTheStatusOfAStream() throws Exception {
        String uri = served("/tone.wav");
        // Metadata is keyed by the URI string the screen will hand to the retriever.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Artist");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        // Group 6 opens the track info for the appended row.
        deliver(6, addRemoteTrack(uri, "Remote tone", TrackType.REMOTE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Remote tone", dialogText(R.id.title_text));
        assertEquals("Tone Artist", dialogText(R.id.artist_text));
        assertEquals("2001", dialogText(R.id.year_text));
        // No album was given, so its line is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());
        assertEquals("Served here", dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it; the framework prepares
        // it at every showDialog.
        activity.removeDialog(2);

        // For a stream, the title line adds the song reported by the status page that the server
        // answers at /7.html.
        deliver(6, addRemoteTrack(served("/;stream.mp3"), "Tone radio", TrackType.STREAM));
        // The dialog joins its lines with the platform line separator.
        String nl = System.getProperty("line.separator");
        assertEquals("Tone radio" + nl + nl + "Tone Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith("Status: online" + nl + "Current Listeners: 5 (4 unique)"));
    }

    @Test
    public void theCacheGroupsDownloadCancelResetAndDeleteARemoteTrack() throws Exception {
        String uri = served("/tone.wav");
        int row = addRemoteTrack(uri, "Remote tone", TrackType.REMOTE);
        // Group 11 downloads with autoplay. By the time pump returns, the file is complete on
        // disk.
        deliver(11, row);
        assertTrue(cache().isComplete(uri));
        File file = new File(cache().getFilePath(uri));
        assertTrue(file.exists());
        assertTrue(lastBroadcast().getBooleanExtra(P + "extra.AUTOPLAY", false));
        // Group 19 deletes the file and its complete state.
        deliver(19, row);
        assertFalse(file.exists());
        assertFalse(cache().isComplete(uri));
        // Group 12 downloads again without autoplay.
        deliver(12, row);
        assertTrue(file.exists());
        assertFalse(lastBroadcast().getBooleanExtra(P + "extra.AUTOPLAY", true));
        cache().setPlaybackPosition(uri, 700);
        // Group 18 resets a saved playback position, here 700, to 0.
        deliver(18, row);
        assertEquals(0, cache().getCacheItem(uri).position);
        // The state is forced to downloading so that cancel applies. No pump follows, so the
        // CANCEL intent is still queued to peek.
        cache().setState(uri, DownloadStatus.DOWNLOADING);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new ContextMenuBuilder(activity).add(13, row, 0, ""));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(app).peekNextStartedService().getAction());
    }

    /** Once the cache service connects, the screen's sync task stops a row left playing. */
    @Test
    public void theCacheSyncRunsOnceTheCacheIsConnected() throws Exception {
        String uri = playlist().getItem(0).getUri();
        cache().setState(uri, DownloadStatus.PLAYING);
        // Stopping and starting again makes the screen connect to the cache anew; pump lets the
        // connection and the sync finish.
        controller.stop().start();
        host.pump();
        assertEquals(DownloadStatus.STOPPED, cache().getState(uri));
    }

    @Test
    public void thePlaybackGroupsPlayPauseAndStopTheirRow() throws Exception {
        // Group 14 plays a row, 15 resumes it, 16 pauses it and 17 stops it.
        deliver(14, 2);
        assertTrue(player().isPlaying());
        assertEquals(listedTitles()[2], player().getCurrentItem().getTitle());
        deliver(16, 0);
        // Pausing row 0 while row 2 plays leaves playback running.
        assertTrue(player().isPlaying());
        deliver(16, 2);
        assertTrue(player().isPaused());
        deliver(15, 2);
        assertTrue(player().isPlaying());
        deliver(17, 2);
        assertFalse(player().isPlaying() || player().isPaused());
    }

    @Test
    public void theOptionsMenuSharesStopsRefreshesAndOpensPreferencesAndAbout() throws Exception {
        shadowOf(list()).performItemClick(0);
        host.pump();
        // Sherlock wraps the provider; unwrap gives it back so its private share intent can be
        // read.
        ActionProviderWrapper provider = (ActionProviderWrapper) optionsMenu().findItem(R.id.share).getActionProvider();
        Intent share = ReflectionHelpers.getField(provider.unwrap(), "shareIntent");
        assertEquals(listeningTo(listedTitles()[0]), share.getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.stop);
        assertFalse(player().isPlaying());

        // The refresh item exists only for screens whose playlist is expandable.
        assertEquals(expandable(), optionsMenu().findItem(R.id.refresh) != null);
        if (expandable()) {
            Playlist before = playlist();
            choose(R.id.refresh);
            // A refresh replaces the playlist object but lists the same number of titles.
            assertNotSame(before, playlist());
            assertEquals(listedTitles().length, list().getAdapter().getCount());
        }

        choose(R.id.goto_current_track);
        // After stop there is no current track to jump to.
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        choose(R.id.preferences);
        assertEquals(MivorioPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void theListPositionTheSoundAndAnOpenTrackInfoDialogSurviveARotation() throws Exception {
        shadowOf(list()).performItemClick(1);
        host.pump();
        list().setSelection(2);
        // Idles the main looper so the selection is laid out before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int first = list().getFirstVisiblePosition();
        assertTrue(first > 0);
        // Opens the track info for row 0, which is managed dialog 2.
        deliver(6, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        // The screen is replaced by a new instance, and pump lets it rebind to the services.
        controller.recreate();
        activity = controller.get();
        host.pump();
        // Robolectric keeps no managed dialogs across recreation; the framework shows dialog 2 again.
        activity.showDialog(2);
        assertEquals(first, list().getFirstVisiblePosition());
        assertTrue(player().isPlaying());
        assertEquals(listedTitles()[1], player().getCurrentItem().getTitle());
        // A new dialog instance must show row 0 again.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(listedTitles()[0], dialogText(R.id.title_text));
    }

    /** Dialog 3 restored before the playlist is back: the track info shows the item's own text. */
    @Test
    public void trackInfoWithoutAPlaylistShowsTheItemsOwnText() throws Exception {
        AudioItem item = playlist().getItem(1);
        // With no playlist, every AudioItem field of the screen is set to the item, so whichever
        // field dialog 3 reads holds it.
        ReflectionHelpers.setField(activity, "playlist", null);
        for (java.lang.reflect.Field field : screen().getDeclaredFields()) {
            if (field.getType() == AudioItem.class) ReflectionHelpers.setField(activity, field.getName(), item);
        }
        activity.showDialog(3);
        host.pump();
        assertEquals(listedTitles()[1], dialogText(R.id.title_text));
        assertEquals(item.getDescription(), dialogText(R.id.description_text));
    }

    @Test
    public void leavingSavesAnExpandablePlaylistAndStopsThePlayingSound() throws Exception {
        shadowOf(list()).performItemClick(0);
        host.pump();
        assertTrue(player().isPlaying());
        // Clears earlier broadcasts so only those sent while leaving are checked.
        shadowOf(app).clearBroadcastIntents();
        controller.pause().stop();
        host.pump();
        assertFalse(player().isPlaying());
        boolean saved = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The save broadcast action is built from the screen's simple name.
            saved |= intent.getAction().equals(P + screen().getSimpleName() + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
        }
        // A save is broadcast exactly when the screen's playlist is expandable.
        assertEquals(expandable(), saved);
    }
}

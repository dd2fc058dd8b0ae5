package com.mivorio.dev220232.app214731;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs every soundboard screen does, run from the screen as the host starts it: the app's real
 * services behind it (ServiceHost), a remote track served from 127.0.0.1. A screen's test names
 * the screen and the titles its list shows; it overrides a hook only where the screen differs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class SoundboardScreenTest {
    protected abstract Class<? extends Activity> screen();

    /** The titles the screen lists once its playlist is loaded (and expanded). */
    protected abstract String[] listedTitles();

    /** The toasts of the repeat indicator for ONE_TRACK, ALL_TRACKS and OFF. */
    protected String[] repeatToasts() {
        return new String[] { "Repeating current song.", "Repeating all songs.", "Repeat is off." };
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceHost host;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    protected HttpServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 1024);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
        });
        server.start();
        host = ServiceHost.install();
        controller = Robolectric.buildActivity(screen()).setup();
        activity = controller.get();
        host.pump();
    }

    @After
    public void tearDown() {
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
        return ReflectionHelpers.getField(activity, "playlist");
    }

    protected void click(int viewId) throws Exception {
        assertTrue(activity.findViewById(viewId).performClick());
        host.pump();
    }

    /** The options menu as the host builds and prepares it. */
    protected Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected void choose(int itemId) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu().findItem(itemId));
        host.pump();
    }

    /** The host delivers a context item of this group for this row. */
    protected void deliver(int group, int row) throws Exception {
        MenuItem item = new ContextMenuBuilder(activity).add(group, row, 0, "");
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        host.pump();
    }

    /** Appends a remote track served here to the screen's playlist; returns its row. */
    protected int addRemoteTrack() {
        Playlist old = playlist();
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < old.size(); i++) {
            items.add(old.getItem(i));
        }
        items.add(new AudioItem(remoteUri(), "Remote tone", "Served here", TrackType.REMOTE));
        Playlist playlist = new Playlist(old.getId(), old.getTitle(), old.getDescription(), old.getOwner(), old.getTrigger(),
                old.getRepeatMode(), old.getShuffleMode(), old.getDate(), items);
        ReflectionHelpers.setField(activity, "playlist", playlist);
        ((PlaylistAdapter) list().getAdapter()).setPlaylist(playlist);
        return items.size() - 1;
    }

    protected String remoteUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav";
    }

    protected Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    protected String listeningTo(String title) {
        return activity.getString(R.string.listening_to) + " " + title;
    }

    /** Whether the screen's track arrays name a playlist file, which it expands and saves. */
    protected boolean expandable() {
        String name = screen().getSimpleName();
        return Playlist.isExpandable(activity,
                activity.getResources().getIdentifier(name + "_track_types", "array", activity.getPackageName()),
                activity.getResources().getIdentifier(name + "_track_files", "array", activity.getPackageName()));
    }

    protected TextView dialogText(int viewId) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(viewId);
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
        int image = activity.getResources().getIdentifier(name.toLowerCase() + "_background_image", "drawable", activity.getPackageName());
        assertEquals(image, shadowOf(background.getDrawable()).getCreatedFromResId());
        ActionBar bar = ((com.actionbarsherlock.app.SherlockListActivity) activity).getSupportActionBar();
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        assertEquals(7, bar.getNavigationItemCount());
        assertEquals(name, classes[bar.getSelectedNavigationIndex()]);
    }

    @Test
    public void aRowTapPlaysThatSoundAndTheButtonsActOnIt() throws Exception {
        shadowOf(list()).performItemClick(1);
        host.pump();
        assertTrue(player().getPlaylist().matches(playlist()));
        assertTrue(player().isPlaying());
        assertEquals("Playing", lastBroadcast().getStringExtra("com.mivorio.dev220232.app214731.extra.STATE"));
        assertEquals(listedTitles()[1], player().getCurrentItem().getTitle());
        click(R.id.pause);
        assertTrue(player().isPaused());
        click(R.id.play);
        assertTrue(player().isPlaying());
        click(R.id.next);
        assertEquals(listedTitles()[2], player().getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals(listedTitles()[1], player().getCurrentItem().getTitle());
        click(R.id.stop);
        assertFalse(player().isPlaying() || player().isPaused());
    }

    @Test
    public void theRepeatIndicatorCyclesAndTheMenuShowsAndSetsTheSameMode() throws Exception {
        SharedPreferences preferences = activity.getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", 0);
        RepeatMode[] cycle = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
        int[] items = { R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off };
        for (int i = 0; i < cycle.length; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(repeatToasts()[i], ShadowToast.getTextOfLatestToast());
            assertEquals(cycle[i].name(), preferences.getString("REPEAT_MODE", null));
            assertTrue(optionsMenu().findItem(items[i]).isChecked());
        }
        choose(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", preferences.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void theLongPressMenuSetsRingtonesAndShares() throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list().getChildAt(0), 0, 0));
        assertEquals(listedTitles()[0], ReflectionHelpers.getField(menu, "mHeaderTitle").toString());
        assertEquals(4, menu.size());
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        int[] labels = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound, R.string.audio_context_menu_share };
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, menu.getItem(i).getGroupId());
            assertEquals(activity.getString(labels[i]), menu.getItem(i).getTitle().toString());
        }
        for (int i = 0; i < 3; i++) {
            activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(i));
            Intent request = shadowOf(app).peekNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), request.getComponent().getClassName());
            assertEquals(types[i], request.getIntExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE", -1));
            AudioItem item = request.getParcelableExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM");
            assertEquals(listedTitles()[0], item.getTitle());
            host.pump();
            // The service's answer (RINGTONE_SET, or ERROR where the media store refuses the file)
            // reaches the screen's receiver.
            Intent answer = lastBroadcast();
            assertTrue(answer.getAction().startsWith("com.mivorio.dev220232.app214731.SetRingtoneService."));
            boolean received = false;
            for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(answer)) {
                received |= receiver.getClass().getName().startsWith(screen().getName() + "$");
            }
            assertTrue(received);
        }
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(3));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(listeningTo(listedTitles()[0]), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTheLookupOfTheTrack() throws Exception {
        int row = addRemoteTrack();
        ShadowMediaMetadataRetriever.addMetadata(remoteUri(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Artist");
        ShadowMediaMetadataRetriever.addMetadata(remoteUri(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        deliver(6, row);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Remote tone", dialogText(R.id.title_text).getText().toString());
        assertEquals("Tone Artist", dialogText(R.id.artist_text).getText().toString());
        assertEquals("2001", dialogText(R.id.year_text).getText().toString());
        assertEquals(android.view.View.GONE, dialogText(R.id.album_text).getVisibility());
        assertEquals("Served here", dialogText(R.id.description_text).getText().toString());
    }

    @Test
    public void theCacheGroupsDownloadCancelResetAndDeleteARemoteTrack() throws Exception {
        int row = addRemoteTrack();
        String uri = remoteUri();
        deliver(11, row);
        assertTrue(cache().isComplete(uri));
        File file = new File(cache().getFilePath(uri));
        assertTrue(file.exists());
        assertTrue(lastBroadcast().getBooleanExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false));
        deliver(19, row);
        assertFalse(file.exists());
        assertFalse(cache().isComplete(uri));
        deliver(12, row);
        assertTrue(file.exists());
        assertFalse(lastBroadcast().getBooleanExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true));
        cache().setPlaybackPosition(uri, 700);
        deliver(18, row);
        assertEquals(0, cache().getCacheItem(uri).position);
        cache().setState(uri, DownloadStatus.DOWNLOADING);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new ContextMenuBuilder(activity).add(13, row, 0, ""));
        assertEquals("com.mivorio.dev220232.app214731.FileDownloader.action.CANCEL", shadowOf(app).peekNextStartedService().getAction());
    }

    @Test
    public void thePlaybackGroupsPlayPauseAndStopTheirRow() throws Exception {
        deliver(14, 2);
        assertTrue(player().isPlaying());
        assertEquals(listedTitles()[2], player().getCurrentItem().getTitle());
        deliver(16, 0);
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
        ActionProviderWrapper wrapper = (ActionProviderWrapper) optionsMenu().findItem(R.id.share).getActionProvider();
        Intent share = ReflectionHelpers.getField(wrapper.unwrap(), "shareIntent");
        assertEquals(listeningTo(listedTitles()[0]), share.getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.stop);
        assertFalse(player().isPlaying());

        assertEquals(expandable(), optionsMenu().findItem(R.id.refresh) != null);
        if (expandable()) {
            Playlist before = playlist();
            choose(R.id.refresh);
            assertNotSame(before, playlist());
            assertEquals(listedTitles().length, list().getAdapter().getCount());
        }

        choose(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        choose(R.id.preferences);
        assertEquals(MivorioPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void theListPositionAndAnOpenTrackInfoDialogSurviveARotation() throws Exception {
        list().setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int first = list().getFirstVisiblePosition();
        assertTrue(first > 0);
        deliver(6, 0);
        controller.recreate();
        activity = controller.get();
        host.pump();
        assertEquals(first, list().getFirstVisiblePosition());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(listedTitles()[0], dialogText(R.id.title_text).getText().toString());
    }

    @Test
    public void leavingSavesAnExpandablePlaylistAndStopsThePlayingSound() throws Exception {
        shadowOf(list()).performItemClick(0);
        host.pump();
        assertTrue(player().isPlaying());
        shadowOf(app).clearBroadcastIntents();
        controller.pause().stop();
        host.pump();
        assertFalse(player().isPlaying());
        boolean saved = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            saved |= intent.getAction().endsWith(screen().getSimpleName() + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
        }
        assertEquals(expandable(), saved);
    }
}

/*
 * Runs the seven screens' playlist manager services through expand, save/load and cancel, checking
 * the broadcasts each one sends. run() clears the recorded broadcasts, starts the manager by
 * explicit class name with a screen-specific action, and pumps the ServiceHost so the request
 * finishes before the list is read. Every manager is fed the same playlist and resources, so all
 * seven must behave the same.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seven playlist managers, started as a screen starts them and run by the ServiceHost. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PKG = "com.mivorio.dev220232.app214731.";
	/**
	 * Prefix for the extras every manager reads and writes.
	 */
	private static final String EXTRA = PKG + "PlaylistManager.extra.";
	private static final String[] SCREENS = { "Audio20837", "Audio20838", "Audio20870", "Audio20872",
			"Audio21056", "Audio21057", "Audio21058" };
	private final Application app = RuntimeEnvironment.getApplication();
	private final ServiceHost host = new ServiceHost();

	/** Runs one request through the screen's manager; returns the broadcasts it sent. */
	private List<Intent> run(String screen, String action, Intent extras) throws Exception {
		// Clearing first means the returned list holds only this request's broadcasts.
		shadowOf(app).clearBroadcastIntents();
		// The action is PKG + screen + ".PlaylistManager.action." + action, and the target class
		// is PKG + screen + "_PlaylistManager".
		app.startService(new Intent(extras).setAction(PKG + screen + ".PlaylistManager.action." + action)
				.setClassName(app, PKG + screen + "_PlaylistManager"));
		host.pump();
		return shadowOf(app).getBroadcastIntents();
	}

	private static String broadcast(String screen, String name) {
		return PKG + screen + ".PlaylistManager.broadcast." + name;
	}

	private Playlist pile() {
		// A manual, sequential playlist that repeats all tracks; builder calls fill in any other
		// fields.
		return new PlaylistBuilder(app).setId("Audio20838/playlist_214731_220232_20838")
				.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner(PKG + "Audio20838").build();
	}

	private List<Intent> save(String screen, Playlist playlist, String filename) throws Exception {
		return run(screen, "SAVE", new Intent().putExtra(EXTRA + "PLAYLIST", playlist)
				.putExtra(EXTRA + "FILENAME", filename));
	}

	private Intent load(String screen, String filename) throws Exception {
		List<Intent> sent = run(screen, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename));
		// A load must send exactly one broadcast: loaded or not loaded.
		assertEquals(screen, 1, sent.size());
		return sent.get(0);
	}

	@Test
	public void expandReplacesTheBundledPlaylistFileWithItsEntriesAndSaves() throws Exception {
		// Every screen is handed Audio20838's resources, so every manager must expand the same
		// chimes.m3u.
		for (String screen : SCREENS) {
			List<Intent> sent = run(screen, "EXPAND", new Intent().putExtra(EXTRA + "PLAYLIST", pile())
					.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio20838_track_files)
					.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio20838_track_titles)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio20838_track_descriptions)
					.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio20838_track_types)
					.putExtra(EXTRA + "FILENAME", screen + "_playlist.json")
					.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

			// Because SAVE_AFTER_EXPANDING is set, the expanded broadcast comes first and the
			// saved broadcast second.
			assertEquals(screen, 2, sent.size());
			assertEquals(broadcast(screen, "PLAYLIST_EXPANDED"), sent.get(0).getAction());
			assertEquals(broadcast(screen, "PLAYLIST_SAVED"), sent.get(1).getAction());
			assertTrue(app.getFileStreamPath(screen + "_playlist.json").exists());
			// The expanded playlist keeps the id, repeat mode and owner of the one passed in.
			Playlist playlist = sent.get(0).getParcelableExtra(EXTRA + "PLAYLIST");
			assertEquals("Audio20838/playlist_214731_220232_20838", playlist.getId());
			assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
			assertEquals(PKG + "Audio20838", playlist.getOwner());
			// chimes.m3u lists chime_c.wav and chime_g.wav, relative to its own folder.
			List<String> uris = new ArrayList<String>();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < playlist.size(); i++) {
				uris.add(playlist.getItemKey(i));
				titles.add(playlist.getItem(i).getTitle());
				assertEquals(TrackType.ASSET, playlist.getItem(i).getTrackType());
			}
			// The first three keys come from the track_files array. The m3u entry is replaced in
			// place by the two files it lists, each typed ASSET.
			assertEquals(Arrays.asList("chime_c.wav", "chime_e.wav", "chime_g.wav", "chime_c.wav", "chime_g.wav"), uris);
			assertEquals(Arrays.asList("Chime C", "Chime E", "Chime G", "Chime C", "Chime G"), titles);
		}
	}

	@Test
	public void loadWithinTheMaximumAgeGivesAnEqualPlaylist() throws Exception {
		Playlist playlist = pile();
		// Current index and player type are set so that the equality check after loading also
		// covers them.
		playlist.setCurrentIndex(0);
		playlist.setPlayerType(1);
		for (String screen : SCREENS) {
			save(screen, playlist, screen + "_playlist.json");
			Intent loaded = load(screen, screen + "_playlist.json");
			assertEquals(broadcast(screen, "PLAYLIST_LOADED"), loaded.getAction());
			// The loaded playlist must equal the saved one in every field that Playlist.equals
			// compares.
			assertEquals(playlist, loaded.getParcelableExtra(EXTRA + "PLAYLIST"));
		}
	}

	@Test
	public void loadOfAStaleMissingOrBrokenFileIsNotLoaded() throws Exception {
		// The file's age is that of the playlist's build, not of the save.
		Playlist old = new Playlist("Audio20838/playlist_214731_220232_20838", "", "", null,
				PlaylistTrigger.MANUAL, RepeatMode.OFF, ShuffleMode.SEQUENTIAL,
				System.currentTimeMillis() - 2 * 86400000L, new ArrayList<AudioItem>());
		for (String screen : SCREENS) {
			save(screen, old, "old.json");
			Intent stale = load(screen, "old.json");
			assertEquals(broadcast(screen, "PLAYLIST_NOT_LOADED"), stale.getAction());
			assertEquals(screen, "STALE", stale.getStringExtra(EXTRA + "STATUS"));

			// A file that was never written gives NOT_FOUND.
			Intent missing = load(screen, "missing.json");
			assertEquals(broadcast(screen, "PLAYLIST_NOT_LOADED"), missing.getAction());
			assertEquals(screen, "NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

			FileOutputStream out = app.openFileOutput("broken.json", 0);
			// Truncated JSON that cannot be parsed gives ERROR_LOADING rather than NOT_FOUND.
			out.write("{\"timestamp\":".getBytes("UTF-8"));
			out.close();
			Intent broken = load(screen, "broken.json");
			assertEquals(broadcast(screen, "PLAYLIST_NOT_LOADED"), broken.getAction());
			assertEquals(screen, "ERROR_LOADING", broken.getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void anExpandCancelledBeforeItStartsReportsOnlyTheCancel() throws Exception {
		for (String screen : SCREENS) {
			shadowOf(app).clearBroadcastIntents();
			String manager = PKG + screen + "_PlaylistManager";
			app.startService(new Intent(PKG + screen + ".PlaylistManager.action.EXPAND").setClassName(app, manager)
					.putExtra(EXTRA + "PLAYLIST", pile()));
			// Both requests are queued before the pump, so the cancel arrives before the expand
			// has started.
			app.startService(new Intent(PKG + screen + ".PlaylistManager.action.CANCEL").setClassName(app, manager));
			host.pump();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Only one broadcast is sent: an ERROR with status CANCELLED_EXPANDING, and no
			// PLAYLIST_EXPANDED.
			assertEquals(screen, 1, sent.size());
			assertEquals(broadcast(screen, "ERROR"), sent.get(0).getAction());
			assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		}
	}
}

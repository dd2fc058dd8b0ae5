/*
 * Builds Audio20870's playlist from its string arrays and checks the tracks made from them. It
 * also checks that a Parcel round trip keeps the playlist and an item equal, how next and previous
 * move the current index under each repeat mode, and that PlaylistAdapter draws one row per track,
 * marking the current one.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Builds Audio20870's playlist the way the screen's onCreate does. */
	private Playlist build(RepeatMode repeatMode) {
		// The id begins with the folder name that getFolder is expected to give back.
		return new PlaylistBuilder(context).setId("Audio20870/playlist_214731_220232_20870")
				.addTracks(context, R.array.Audio20870_track_files, R.array.Audio20870_track_titles,
						R.array.Audio20870_track_descriptions, R.array.Audio20870_track_types)
				.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(repeatMode).setOwner("com.mivorio.dev220232.app214731.Audio20870").build();
	}

	@Test
	public void buildsTracksFromTheSoundboardArrays() {
		Resources res = context.getResources();
		String[] files = res.getStringArray(R.array.Audio20870_track_files);
		String[] titles = res.getStringArray(R.array.Audio20870_track_titles);
		String[] descriptions = res.getStringArray(R.array.Audio20870_track_descriptions);
		Playlist playlist = build(RepeatMode.OFF);

		assertEquals("Audio20870", playlist.getFolder());
		// Track i is built from index i of the files, titles and descriptions arrays, and its key
		// is the file entry itself.
		assertEquals(files.length, playlist.size());
		for (int i = 0; i < files.length; i++) {
			AudioItem item = playlist.getItem(i);
			assertEquals(files[i], playlist.getItemKey(i));
			assertEquals(titles[i], item.getTitle());
			assertEquals(descriptions[i], item.getDescription());
			assertEquals(TrackType.ASSET, item.getTrackType());
			assertTrue(item.isAsset());
			assertFalse(item.isDownloadable());
		}
		// An index past either end gives null rather than throwing.
		assertNull(playlist.getItem(files.length));
		assertNull(playlist.getItem(-1));
		// Only the soundboard with a bundled playlist file is expanded by its manager.
		assertFalse(Playlist.isExpandable(context, R.array.Audio20870_track_types, R.array.Audio20870_track_files));
		assertTrue(Playlist.isExpandable(context, R.array.Audio20838_track_types, R.array.Audio20838_track_files));
	}

	@Test
	public void playlistAndItemComeBackEqualFromParcel() {
		Playlist playlist = build(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(1);
		playlist.setPlayerType(1);
		Parcel parcel = Parcel.obtain();
		// Both objects go into one parcel and must be read back in the same order.
		parcel.writeParcelable(playlist, 0);
		parcel.writeParcelable(playlist.getItem(2), 0);
		// Rewinds to the start. Without it the reads would begin after the last write.
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		AudioItem item = parcel.readParcelable(AudioItem.class.getClassLoader());
		// The parcel goes back to the pool only after both reads are done.
		parcel.recycle();

		assertEquals(playlist, copy);
		// Equal copies must also hash alike, so a copy works as a map key in place of the
		// original.
		assertEquals(playlist.hashCode(), copy.hashCode());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals(1, copy.getCurrentIndex());
		assertEquals(playlist.getItem(2), item);
		assertTrue(AudioItem.isSame(playlist.getItem(2), item));
		// isSame tells apart a real item from the empty one.
		assertFalse(AudioItem.isSame(item, AudioItem.empty()));
		assertTrue(copy.matches(playlist));
		assertFalse(copy.matches(null));
	}

	@Test
	public void nextAndPreviousMoveTheCurrentIndex() {
		Playlist playlist = build(RepeatMode.OFF);
		// A new playlist has no current track, with index -1. The first move to next lands on 0.
		assertEquals(-1, playlist.getCurrentIndex());
		assertNull(playlist.getCurrentItem());
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		// With repeat off, previous at index 0 stays at 0.
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		playlist.moveToNext(AdvanceReason.MANUAL);
		// Next from index 2 stays put, which holds only if index 2 is the last track, so these
		// steps assume three tracks.
		assertTrue(playlist.isCurrentIndex(2));
		playlist.moveToPrevious();
		assertEquals(playlist.getItem(1), playlist.getCurrentItem());

		// All tracks repeat: both ends wrap round.
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(2);
		playlist.moveToNext(AdvanceReason.MANUAL);
		// With every track repeating, next from the last index wraps to 0, and previous from 0
		// wraps back to 2.
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void adapterShowsARowPerTrackWithItsTitle() {
		Playlist playlist = build(RepeatMode.OFF);
		playlist.setCurrentIndex(1);
		PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_audio20870);
		// The parent only gives inflation its layout parameters; rows are never attached to it.
		FrameLayout parent = new FrameLayout(context);

		assertEquals(playlist.size(), adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			AudioItem item = (AudioItem) adapter.getItem(i);
			assertEquals(playlist.getItem(i), item);
			assertEquals(item.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(item.getDescription(), ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
			// Only the current row (index 1) shows its icon. The others use INVISIBLE rather than
			// GONE, so each row keeps the same layout.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.icon).getVisibility());
		}
		// Clearing the playlist must leave an adapter with no rows rather than a failure.
		adapter.setPlaylist(null);
		assertEquals(0, adapter.getCount());
	}
}

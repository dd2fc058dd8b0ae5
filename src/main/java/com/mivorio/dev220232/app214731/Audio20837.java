/*
 * Shows one soundboard playlist in a list and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either builds the playlist directly from
 * resource arrays or, for an expandable one, asks Audio20837_PlaylistManager to load a saved copy,
 * whose answer arrives at playlistManagerReceiver. onStart binds both services and registers four
 * receivers, and onStop undoes all of it, stops playback unless a configuration change is under
 * way, and saves an expandable playlist. Clicks, context-menu items and options items act on the
 * shared playlist field and send commands to the service by intent.
 */
package com.mivorio.dev220232.app214731;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * The launcher soundboard. It works like its sibling Audio20838, with its own resources and the
 * helper classes written for it (AudioServiceConnection, CacheServiceConnection, ViewBlinker,
 * ProgressUpdater, the Audio20837* dialog helpers and the track-info listeners).
 */
public class Audio20837 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * The manager loads, saves and expands this playlist under this file name.
	 */
	private static final String PLAYLIST_FILENAME = "Audio20837_playlist.json";
	/**
	 * Both the directly built and the expanded playlists carry this id.
	 */
	private static final String PLAYLIST_ID = "Audio20837/playlist_214731_220232_20837";
	/**
	 * Prefix of every action, extra and preference name built in this class.
	 */
	private static final String P = "com.mivorio.dev220232.app214731.";
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	private ImageView backgroundImage;
	private TextView titleView;
	SeekBar progressBar;
	// The time view; ViewBlinker blinks it.
	TextView blinkingView;
	boolean blinkOn;
	/**
	 * -1 until onCreate asks ActionBarHelper; afterwards it picks the navigation item and the
	 * fallback share text.
	 */
	int activityIndex = -1;
	/**
	 * Kept so the last status message survives recreation through the saved state.
	 */
	private String statusText;
	/**
	 * Made on the first repeat-mode message and reused, so a new message replaces the one on
	 * screen.
	 */
	private Toast toast = null;
	/**
	 * Together with serviceBinding, keeps onStart and playItem from binding twice; serviceBinding
	 * marks a bind that is requested but may not be connected yet.
	 */
	boolean audioServiceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	Playlist playlist;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private Audio20837$AudioServiceReceiver audioServiceReceiver;
	private Audio20837$SetRingtoneReceiver ringtoneReceiver;
	private Audio20837$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio20837$AudioCacheServiceReceiver cacheReceiver;
	private MenuItem refreshItem;
	/**
	 * A spinner request made before refreshItem exists; onCreateOptionsMenu carries it out.
	 */
	private boolean progressWanted;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The list's saved scroll state, held from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	/**
	 * True across a configuration change, so onStop and onDestroy leave playback running.
	 */
	private boolean retainingInstance;
	/**
	 * Saved and restored so onStop knows whether to save the playlist after recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * Created on the thread that builds the activity, so posted runnables run there after the
	 * current callback returns.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	private Audio20837CacheSyncTask cacheSyncTask;
	private PlaylistCallbackHolder callbackHolder = new PlaylistCallbackHolder(new ViewBlinker(this));
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * Saved and restored so onPrepareDialog can refill the track-info dialog after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track-info text's scroll offset, read from the live view in onSaveInstanceState.
	 */
	int trackInfoScrollY;

	/**
	 * The item whose info is being fetched; onPrepareDialog picks the lookup task from its type,
	 * and onDestroy clears it.
	 */
	AudioItem pendingItem;
	/**
	 * The running lookup, cancelled and dropped in onDestroy.
	 */
	TrackInfoTask infoTask;

	/**
	 * Inflated with the track-info dialog and null until then; onPrepareDialog and
	 * onSaveInstanceState check for that.
	 */
	private View dialogView;

	/**
	 * Builds "<listening_to> <title> (artist, album, year)", leaving out empty parts, and the
	 * brackets when all three are empty. With no title the URI is used; "" for a null item or one
	 * with neither title nor URI.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		if (item != null)
		{
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				nowPlayingText = listeningTo + " " + title;
				String details = "";
				for (String part : new String[] { item.getArtist(), item.getAlbum(), item.getYear() })
				{
					if (part != null && part.length() > 0)
					{
						// E.g. artist "A", empty album and year "1999" give details "A, 1999", so
						// the text reads "<listening_to> Song (A, 1999)".
						details += (details.length() > 0 ? ", " : "") + part;
					}
				}
				if (details.length() > 0)
				{
					nowPlayingText += " (" + details + ")";
				}
				// The URI is appended only to titled items; an untitled item already shows it in
				// place of the title.
				if (item.shouldShowUri())
				{
					nowPlayingText += " " + item.getUri();
				}
			}
			else if (item.getUri() != null && item.getUri().length() > 0)
			{
				nowPlayingText = listeningTo + " " + item.getUri();
			}
		}
		return nowPlayingText;
	}

	/**
	 * Hands a bundled sound to SetRingtoneService; its answer comes back to ringtoneReceiver. Each
	 * failure (no external storage, no playlist, no item, a live stream) shows its own toast.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		// Checked first, so the storage toast wins even when there is no playlist.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		// An out-of-range index yields null instead of an exception, and so the item-error toast.
		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else if (item.getTrackType().isLiveStream())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else
		{
			// The service gets the item, the playlist's folder and the RingtoneManager type as
			// extras.
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			startService(intent);
		}
	}

	/**
	 * Creates the adapter on first use, otherwise points it at the current playlist, then scrolls
	 * to the position saveListPosition stored.
	 */
	void restoreListPosition(ListView listView)
	{
		// A null list view skips both the adapter update and the scroll.
		if (listView != null)
		{
			// The adapter is made once; later playlists replace the one it shows rather than
			// making a new adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio20837));
			}
			else
			{
				((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			// The defaults 0 and 0 scroll to the top when no position was ever saved.
			getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
		}
	}

	/**
	 * Applies the mode to the service's playback, the playlist's next track and the stored
	 * preference together, and shows the message (one toast, reused).
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		// The stored name is what getRepeatMode reads back, e.g. ONE_TRACK after the first repeat
		// tap from OFF.
		getSharedPreferences(P + "SoundBoardActivity", Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		// The options menu passes null, so changes made there show no toast.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	void setStatusText(String text)
	{
		// Stored even when the view is missing, so the text can be restored later.
		statusText = text;
		// Looked up lazily; playItem and onStop clear the cached view, so it is found again on
		// next use.
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(text);
		}
	}

	/**
	 * Check if the cache service has a local file for the given URI.
	 */
	final boolean isCached(String uri)
	{
		// An unbound cache service or a null or empty URI reports not cached without touching the
		// disk.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Static setter for helper classes. It always returns null.
	 */
	static AudioItem clearPendingInfoItem(Audio20837 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Static setter for helper classes. It always returns 0.
	 */
	static int resetTrackInfoScrollY(Audio20837 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Static setter for helper classes. It always returns null.
	 */
	static TrackInfoTask clearInfoTask(Audio20837 activity)
	{
		activity.infoTask = null;
		return null;
	}

	// The debug flag handed to the service at bind time; always false.
	static boolean isDebugEnabled()
	{
		return false;
	}

	// No-op; always reports false.
	static boolean killProgressCallbacks()
	{
		return false;
	}

	/**
	 * Uses the same lazily cached blinkingView as the service receiver's position handler, so
	 * either may be the first to find the view.
	 */
	void updateProgressText(String text)
	{
		if (blinkingView == null)
		{
			blinkingView = (TextView)findViewById(R.id.time_current);
		}
		if (blinkingView != null)
		{
			blinkingView.setText(text);
		}
	}

	/**
	 * Runs the cache sync task over this playlist, cancelling one that is still running.
	 */
	final void syncCache()
	{
		// onStop also cancels and drops the task. The new task gets this activity through its
		// audio field before it starts.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new Audio20837CacheSyncTask();
		cacheSyncTask.audio = this;
		cacheSyncTask.execute();
	}

	private void startAction(String action)
	{
		// setPackage keeps the intent within this app, so only its own service receives these
		// commands.
		startService(new Intent(action).setPackage(getPackageName()));
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.play)
		{
			// With no bound service, play does nothing.
			if (audioService != null)
			{
				// Play always plays this list: it is handed to the service first.
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
				// Playback starts at the list's current index, or 0 when there is no playlist.
				intent.putExtra(P + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra(P + "extra.PLAYER_TYPE", 1);
				startService(intent);
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20837");
			}
		}
		else if (id == R.id.pause || id == R.id.stop)
		{
			if (audioService != null)
			{
				startAction(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction());
			}
		}
		else if (id == R.id.prev || id == R.id.next)
		{
			// When the service plays another list, prev/next only move this list's selection.
			if (isPlayingPlaylist())
			{
				startAction(id == R.id.prev ? audioService.getRewindAction() : audioService.getSkipAction());
			}
			else if (playlist != null)
			{
				// Only the local selection moves here; the adapter is then told to redraw so the
				// new current row is marked.
				if (id == R.id.prev)
				{
					playlist.moveToPrevious();
				}
				else
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// OFF, ONE_TRACK, ALL_TRACKS, OFF...
			switch (getRepeatMode())
			{
				// The mode comes from preferences, not from the playlist, so the cycle works even
				// before a playlist exists.
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Plays the row at position (a playlist index) with auto-advance off, binding with the play
	 * intent when onStart's bind has not finished yet.
	 */
	private void playItem(int position)
	{
		if (playlist != null)
		{
			// The index is set before the row is read, so the list marks the row even when nothing
			// can be played.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra(P + "extra.TRACK_INDEX", position);
			startService(intent);
			// Cleared so setStatusText looks the title view up again.
			titleView = null;
			if (audioServiceBound == false)
			{
				// Marked before binding, so onStart skips its own bind and onStop knows to unbind.
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * @return True if this activity is playing its own list of tracks.
	 */
	final boolean isPlayingPlaylist()
	{
		// False whenever either side is missing, so callers may use audioService and playlist
		// after a true result.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * The item id is the row position. Groups 1-4 are the ones onCreateContextMenu adds; the
	 * others (6 track info, 11-19 cache and playback) are handled when they are delivered.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int index = item.getItemId();
		// -1 is handed to the superclass instead of being read as a row.
		if (index == -1)
		{
			return super.onContextItemSelected(item);
		}
		// Null for a missing playlist or an out-of-range position; each case below checks what it
		// needs.
		AudioItem audioItem = (playlist != null && playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
		switch (item.getGroupId())
		{
			// setAsRingtone does its own checks for storage, playlist, item and live streams.
			case 1:
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4:
				if (playlist == null)
				{
					Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
				}
				else if (audioItem == null)
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
				{
					String nowPlayingText = getNowPlayingText(audioItem);
					// An item with neither title nor URI falls back to the activity title, so the
					// shared text is never empty.
					if (nowPlayingText.length() == 0)
					{
						nowPlayingText = getString(R.string.listening_to) + " " + ActionBarHelper.getActivityTitle(this, activityIndex);
					}
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
					startActivity(sharingIntent);
				}
				break;

			case 6:
				if (audioItem != null)
				{
					// onPrepareDialog starts the lookup for pendingItem.
					pendingItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
				break;

			case 11:
			case 12:
				// 11 downloads and plays, 12 only downloads; through the bound cache service, or
				// by intent when it is not bound.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
				{
					// Group 11 asks for playback once the download is done; 12 only downloads.
					boolean autoplay = item.getGroupId() == 11;
					if (cacheService != null)
					{
						cacheService.startDownload(audioItem.getUri(), false, autoplay);
					}
					else
					{
						// Without a bound service the same request goes as a start intent.
						Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD").setPackage(getPackageName());
						intent.putExtra(P + "extra.FROM_URI", audioItem.getUri());
						intent.putExtra(P + "extra.AUTOPLAY", autoplay);
						startService(intent);
					}
					if (autoplay)
					{
						AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20837");
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (audioItem != null && cacheService != null)
				{
					cacheService.cancelDownload(audioItem.getUri());
				}
				break;

			case 14:
			case 15:
				// Both groups play the row exactly as a tap on it would.
				playItem(index);
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20837");
				break;

			case 16:
			case 17:
				// Pause and stop act only on the row the service is playing from this list.
				if (isPlayingPlaylist() && playlist.isCurrentIndex(index))
				{
					audioService.applyPlaylist();
					audioService.setAutoAdvance(false);
					startAction(item.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction());
				}
				break;

			case 18:
				// Resets the row's cached playback position, cancelling playback first when it is
				// the playing row.
				if (audioService != null && playlist != null)
				{
					// Rows are redrawn only if playback was cancelled or a position was reset.
					boolean changed = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.applyPlaylist();
						audioService.setAutoAdvance(false);
						audioService.cancelPlayback();
						changed = true;
					}
					if (cacheService != null)
					{
						// The row's stored playback position, under the playlist's key for that
						// index, is set to 0.
						cacheService.setPlaybackPosition(playlist.getItemKey(index), 0);
						changed = true;
					}
					if (changed)
					{
						((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					}
				}
				break;

			case 19:
				if (audioItem != null)
				{
					if (cacheService != null)
					{
						// Deletion goes through the bound service or, without it, as a DELETE
						// start intent.
						cacheService.deleteCached(audioItem.getUri());
					}
					else
					{
						Intent intent = new Intent(P + "AudioCache.action.DELETE").setPackage(getPackageName());
						intent.putExtra(P + "extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
				break;

			default:
				// Unknown groups go to the superclass, which decides whether the item counts as
				// handled.
				return super.onContextItemSelected(item);
		}
		// Handled groups report true even when their checks made them do nothing.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		AnalyticsHelper.startTracking(this);

		// activityIndex starts at -1, so the lookup runs once for each new instance.
		if (activityIndex == -1)
		{
			activityIndex = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
		}

		ListView listView = getListView();
		// A long press on a row then opens onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		backgroundImage.setImageResource(R.drawable.audio20837_background_image);
		// Alpha 0x7F: the background image shows through half-dimmed.
		findViewById(R.id.background_frosting).setBackgroundColor(0x7F333333);

		boolean hasTrackInfo = false;
		// Track-info and progress flags are restored first, because the loading branch below reads
		// showingTrackInfo and hasTrackInfo.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info lookup was still pending at save time.
			hasTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setStatusText(statusText);
			}
			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// While the manager is still loading, its result reaches playlistManagerReceiver.
		if (Audio20837_PlaylistManager.isLoading(this) == false)
		{
			// Whether the playlist needs the manager is decided from the track-type and file
			// resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio20837_track_types, R.array.Audio20837_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A saved playlist up to 24 hours old is used, any age while track info is shown.
				long maxLoadAge = (showingTrackInfo == false && hasTrackInfo == false) ? 86400000L : 0L;
				Intent intent = new Intent(P + "Audio20837.PlaylistManager.action.LOAD", null, this, Audio20837_PlaylistManager.class);
				intent.putExtra(P + "PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
				startService(intent);
			}
			else
			{
				// A playlist that is not expandable is built from the resource arrays and shown at
				// once, without the manager.
				playlist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.addTracks(this, R.array.Audio20837_track_files, R.array.Audio20837_track_titles, R.array.Audio20837_track_descriptions, R.array.Audio20837_track_types)
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				restoreListPosition(listView);
			}
		}
		else
		{
			// A fresh start during loading works out expandability itself; a recreated one keeps
			// the restored flags.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio20837_track_types, R.array.Audio20837_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running shows the spinner again.
			if (Audio20837_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// The volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdDisplay.showAd(this, (LinearLayout)findViewById(R.id.contentLayout));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row position becomes each item's id, which onContextItemSelected reads back as the
		// playlist index.
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// Rows outside the playlist get no menu items.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Groups 1 to 3 map to the three RingtoneManager types, and group 4 to sharing.
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_ABOUT:
				return AboutDialogs.createAboutDialog(this);

			case DIALOG_TRACK_INFO:
				// dialogView is kept so onPrepareDialog can fill it; a managed dialog is created
				// once for each id per activity instance.
				dialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(dialogView)
				.setPositiveButton(R.string.ok, new Audio20837ResetOnClick(this))
				.setOnCancelListener(new Audio20837ResetOnCancel(this))
				.create();

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio20837CancelTask(this));
				return progressDialog;

			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * The stored preference, OFF by default.
	 */
	final RepeatMode getRepeatMode()
	{
		SharedPreferences preferences = getSharedPreferences(P + "SoundBoardActivity", Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
		return RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final ShuffleMode getShuffleMode()
	{
		// Every playlist built or expanded here is sequential.
		return ShuffleMode.SEQUENTIAL;
	}

	/**
	 * The service's now-playing text while it plays, else this list's current item, else the
	 * activity title. The text is never empty.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";
		// While the service is playing, its text is used even if it comes from another list.
		if (audioService != null && audioService.isPlaying())
		{
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is never shared.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to) + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri())
			{
				// E.g. with no usable title, an item that shows its URI gives the URI alone,
				// without the listening_to prefix.
				nowPlayingText += (nowPlayingText.length() > 0 ? " " : "") + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to) + " " + ActionBarHelper.getActivityTitle(this, activityIndex);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Stores the first visible row and its top pixel offset for restoreListPosition.
	 */
	private void saveListPosition()
	{
		ListView listView = getListView();
		// The first child's top is negative when that row is partly scrolled off, e.g. -20 for a
		// row cut by 20 px. An empty list has no child and stores 0.
		View v = listView.getChildAt(0);
		getPreferences(MODE_PRIVATE).edit()
		.putInt("listIndex", listView.getFirstVisiblePosition())
		.putInt("listTop", (v == null) ? 0 : v.getTop())
		.commit();
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				// Callers pass only the three RingtoneManager types that the context menu offers.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Asks the manager to fill a playlist with this id from the resource arrays and save it; the
	 * spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(P + "Audio20837.PlaylistManager.action.EXPAND", null, this, Audio20837_PlaylistManager.class);
		// The playlist sent has no tracks yet; the manager fills it from the four resource arrays
		// whose ids follow.
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setId(PLAYLIST_ID)
		.setTrigger(PlaylistTrigger.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		intent.putExtra(P + "PlaylistManager.extra.PLAYLIST", newPlaylist);
		intent.putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio20837_track_files);
		intent.putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio20837_track_titles);
		intent.putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio20837_track_descriptions);
		intent.putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio20837_track_types);
		intent.putExtra(P + "PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager saves the result itself, so this class does not ask for a save after
		// expanding.
		intent.putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner is shown now, or deferred until the options menu exists.
		showProgress();
	}

	/**
	 * Until the options menu exists the request is kept in progressWanted.
	 */
	private void showProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		}
		else
		{
			progressWanted = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		ShareActionProvider shareActionProvider = (ShareActionProvider)menu.findItem(R.id.share).getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		// The share intent reflects the playback state at the moment the menu is made.
		shareActionProvider.setShareIntent(buildShareIntent());
		ActionBarHelper.inflateOptionsMenus(inflater, menu);
		// The refresh action is kept only for expandable playlists.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner asked for before the menu existed is shown now.
			if (progressWanted)
			{
				showProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Playback stops on a real exit, not on a configuration change.
		if (audioService != null && retainingInstance == false && audioService.isPlaying())
		{
			startAction(audioService.getStopAction());
		}
		// A lookup still running is cancelled and dropped with the activity.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		// The image view's drawable is cleared so it stops holding the background image.
		backgroundImage.setImageDrawable(null);
		backgroundImage = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		playItem(position);
		AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20837");
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startAction(audioService.getStopAction());
				}
				return true;

			case R.id.refresh:
				// The position is saved first so the refreshed list reopens at the same row.
				saveListPosition();
				expandPlaylist();
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", "Audio20837");
				AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
				return true;

			case R.id.share:
				startActivity(buildShareIntent());
				return true;

			// The repeat items are handled here while a playlist exists.
			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					int id = item.getItemId();
					setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF : id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
					return true;
				}
				// Without a playlist the repeat items fall through to ActionBarHelper and the
				// superclass.
				break;

			case R.id.goto_current_track:
				// This item only ever shows a toast here.
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				return true;
		}
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		saveListPosition();
		// Recorded here so onStop and onDestroy can tell a configuration change from a real exit.
		retainingInstance = isChangingConfigurations();
	}

	/**
	 * Shows heading, rule and text of one track-info field together, or hides all three when the
	 * value is empty.
	 */
	private boolean showTrackInfoField(int headingId, int lineId, int textId, String value)
	{
		boolean shown = value != null && value.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		dialogView.findViewById(headingId).setVisibility(visibility);
		dialogView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView)dialogView.findViewById(textId);
		// The text is set even when hidden, so the view never keeps an older value.
		text.setText(value);
		text.setVisibility(visibility);
		return shown;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			// Refilled each time the dialog is shown, so a recreated activity shows the restored
			// fields.
			if (showingTrackInfo && dialogView != null)
			{
				TextView titleText = (TextView)dialogView.findViewById(R.id.title_text);
				// An empty or missing title shows the no_title string.
				titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.no_title));
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				if (showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription))
				{
					// Posted, so it runs after the dialog's views are laid out.
					ScrollView scrollView = (ScrollView)dialogView.findViewById(R.id.scrollview);
					scrollView.post(new Audio20837ScrollTask(this, scrollView));
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Live streams: UrlInfoTask; bundled assets: MetadataLoadTask; others: StreamInfoTask.
			AudioItem item = pendingItem;
			if (item == null)
			{
				// Posted rather than run at once, so the error is reported after onPrepareDialog
				// returns.
				handler.post(new UnableToLoadRunnable(this));
				AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
			}
			else if (item.getTrackType().isLiveStream())
			{
				UrlInfoTask task = new UrlInfoTask(new TrackInfoListener(this, item));
				infoTask = task;
				task.execute(item.getUri());
			}
			else if (item.isAsset())
			{
				MetadataLoadTask task = new MetadataLoadTask(new MetadataInfoListener(this, item));
				infoTask = task;
				try
				{
					// The asset path is the item URI inside the playlist folder, if any.
					String folder = playlist != null ? playlist.getFolder() : null;
					String path = (folder != null && folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri();
					// openFd throws for a missing or compressed asset; the catch drops the task
					// and pending item and reports the error.
					AssetFileDescriptor fd = getAssets().openFd(path);
					task.execute(fd);
				}
				catch (IOException e)
				{
					infoTask = null;
					pendingItem = null;
					handler.post(new TrackInfoErrorRunnable(this, item));
				}
			}
			else
			{
				StreamInfoTask task = new StreamInfoTask(new MetadataInfoListener(this, item));
				infoTask = task;
				task.execute(item.getUri());
			}
		}
		else if (id == DIALOG_ABOUT)
		{
			// The About dialog's analytics notice is updated each time it is shown.
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Checks the repeat radio item of the stored mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null && repeatMode.getSubMenu() != null)
		{
			SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
			// OFF, and any other mode, checks the off item.
			switch (getRepeatMode())
			{
				case ALL_TRACKS:
					repeatModeSubMenu.findItem(R.id.repeat_mode_all).setChecked(true);
					break;
				case ONE_TRACK:
					repeatModeSubMenu.findItem(R.id.repeat_mode_single).setChecked(true);
					break;
				default:
					repeatModeSubMenu.findItem(R.id.repeat_mode_off).setChecked(true);
					break;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied once in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared so a later resume keeps the user's current scroll.
			listState = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change so onStop and onDestroy leave playback running.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Saved only while a lookup is pending; onCreate reads its presence as hasTrackInfo.
		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && dialogView != null)
		{
			// Read from the live view only while the dialog shows; otherwise the key is absent and
			// onCreate restores 0.
			trackInfoScrollY = dialogView.findViewById(R.id.scrollview).getScrollY();
			savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWanted);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	private static IntentFilter filter(String prefix, String... actions)
	{
		// E.g. filter("broadcast.", "ERROR") matches P + "broadcast.ERROR" with the default
		// category.
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
		{
			filter.addAction(P + prefix + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), activityIndex);

		// Skipped while a bind from playItem or an earlier start is still pending.
		if (audioServiceBound == false && serviceBinding == false)
		{
			serviceBinding = true;
			Intent intent = new Intent(P + "soundboard.action.START").setPackage(getPackageName());
			intent.putExtra(P + "extra.PLAYER_TYPE", 1);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceBound == false)
		{
			// The flag takes bindService's result, so a failed bind leaves it false and is tried
			// again on the next start.
			cacheServiceBound = bindService(new Intent(P + "AudioCache.action.START").setPackage(getPackageName()), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Registered once per start; onStop unregisters them.
		if (audioServiceReceiver == null)
		{
			// Each receiver is registered only if the previous stop nulled it, so no receiver is
			// registered twice.
			audioServiceReceiver = new Audio20837$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter("broadcast.", "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"));
		}
		if (ringtoneReceiver == null)
		{
			ringtoneReceiver = new Audio20837$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, filter("SetRingtoneService.", "RINGTONE_SET", "ERROR"));
		}
		if (playlistManagerReceiver == null)
		{
			playlistManagerReceiver = new Audio20837$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter("Audio20837.PlaylistManager.broadcast.", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"));
		}
		if (cacheReceiver == null)
		{
			cacheReceiver = new Audio20837$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter("AudioCache.broadcast.", "DOWNLOADING", "STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED", "CANCELLED"));
		}

		AnalyticsHelper.startTrackingView(this, "Soundboard");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Playback stops unless a configuration change is under way.
		if (audioService != null && retainingInstance == false && audioService.isPlaying())
		{
			startAction(audioService.getStopAction());
		}
		// An expandable playlist is saved unless the manager is already saving one.
		if (playlistExpandable && Audio20837_PlaylistManager.isSaving(this) == false)
		{
			savePlaylist();
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also covers a bind that was requested but not yet connected.
		if (audioServiceBound || serviceBinding)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		// Each receiver is unregistered and nulled, so the next onStart registers a fresh one.
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		unregisterReceiver(ringtoneReceiver);
		ringtoneReceiver = null;
		unregisterReceiver(playlistManagerReceiver);
		playlistManagerReceiver = null;
		unregisterReceiver(cacheReceiver);
		cacheReceiver = null;

		// titleView is looked up again on next use; progressBar stays null until set again.
		titleView = null;
		progressBar = null;
		// Also clears progressWanted, so a later menu creation shows no spinner.
		hideProgress();
		AnalyticsHelper.stopTracking(this);
	}

	final void savePlaylist()
	{
		// The manager writes the current playlist under PLAYLIST_FILENAME.
		Intent intent = new Intent(P + "Audio20837.PlaylistManager.action.SAVE", null, this, Audio20837_PlaylistManager.class);
		intent.putExtra(P + "PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra(P + "PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	final void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		// Cleared even without a refresh item, so a deferred spinner request is dropped too.
		progressWanted = false;
	}

	/**
	 * Gives the service the new playlist, unless it holds a different list. When it holds the same
	 * list, the playing track carries over (found by identity, then by URI), and so does the
	 * service's player type.
	 */
	final void syncPlaylist(Playlist newPlaylist)
	{
		// With no service or no new list there is nothing to sync.
		if (audioService == null || newPlaylist == null)
		{
			return;
		}
		Playlist currentPlaylist = audioService.getPlaylist();
		// A service with no playlist just takes the new one.
		if (currentPlaylist != null)
		{
			// When the service holds this activity's own playlist object, no index is carried
			// over; only the player type is.
			if (!currentPlaylist.equals(playlist))
			{
				// A service playing an unrelated list keeps it.
				if (!currentPlaylist.matches(newPlaylist))
				{
					return;
				}
				int playIndex = currentPlaylist.getCurrentIndex();
				AudioItem playItem = audioService.getCurrentItem();
				// Trace: the service plays item X from its list at index 2. If that list's item 2
				// is X, index 2 is kept. Otherwise X is searched for in the new list by identity,
				// then by URI.
				if (playIndex == -1 || AudioItem.isSame(currentPlaylist.getItem(playIndex), playItem) == false)
				{
					playIndex = playItem == null ? -1 : newPlaylist.indexOf(playItem);
					if (playIndex == -1 && playItem != null)
					{
						playIndex = newPlaylist.indexOfUri(playItem.getUri());
					}
				}
				// A missing or out-of-range index leaves the new list's own current index
				// unchanged.
				if (newPlaylist.isValidIndex(playIndex))
				{
					newPlaylist.setCurrentIndex(playIndex);
				}
			}
			newPlaylist.setPlayerType(audioService.getPlayerType());
		}
		// The service always ends up with the new list unless an early return above applied.
		audioService.setPlaylist(newPlaylist);
		audioService.applyPlaylist();
	}
}

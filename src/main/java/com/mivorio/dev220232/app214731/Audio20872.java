/*
 * A list screen that plays a fixed set of tracks through a bound audio service, with a cache
 * service for downloads and a playlist manager service that loads, expands and saves the playlist.
 * onCreate either builds the playlist from resource arrays or asks the manager to load it. A
 * loaded playlist comes back as a broadcast to the playlist receiver, which installs it, syncs it
 * with the audio service and refreshes the list. onStart binds both services and registers four
 * receivers. onStop undoes all of that and stops playback, unless the activity is only being
 * recreated for a configuration change. User actions become service intents or direct service
 * calls, and the repeat mode lives in shared preferences so every path reads the same value.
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

public class Audio20872 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids for showDialog: onPrepareDialog starts the info fetch for
	 * DIALOG_LOADING_TRACK_INFO and fills the fields for DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Joined with PLAYLIST_ID as folder/id to form the playlist id, so onCreate and expandPlaylist
	 * build playlists with the same id.
	 */
	private static final String TRACK_FOLDER = "Audio20872";
	private static final String PLAYLIST_ID = "playlist_214731_220232_20872";

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000). onCreate sends it as the LOAD max age, or 0
	 * instead when a track info dialog is showing or pending.
	 */
	static final long PLAYLIST_MAX_AGE = 86400000L;

	/**
	 * History file for the action bar share provider set up in onCreateOptionsMenu.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * View inflated for the track info dialog. onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset, so both depend on the dialog having been created.
	 */
	private View trackInfoView;

	/**
	 * Last text given to setStatusText; it is saved in instance state and reapplied in onCreate
	 * after recreation.
	 */
	private String statusText;

	/**
	 * The list's playlist, which may be null until one is built or delivered. The playlist
	 * receiver replaces it wholesale when the manager sends a loaded or expanded playlist.
	 */
	Playlist playlist;

	/**
	 * Refresh action item, kept only when refreshNeeded is true; showProgress and hideProgress put
	 * a spinner on it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set when showProgress runs before the options menu exists. onCreateOptionsMenu then shows
	 * the spinner, and the flag is cleared.
	 */
	private boolean progressPending;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true for expandable
	 * playlists.
	 */
	private boolean refreshNeeded;

	/**
	 * True when the track arrays need the playlist manager. The playlist then comes from LOAD or
	 * EXPAND broadcasts and is saved in onStop.
	 */
	private boolean playlistExpandable;

	private ImageView backgroundImage;

	/**
	 * List scroll state, saved with the instance state and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * True while the activity is being recreated for a configuration change; onStop and onDestroy
	 * then leave playback running.
	 */
	private boolean retaining;

	/**
	 * Looked up on first use by setTimeCurrent or the service receiver, then cached.
	 */
	TextView timeCurrentView;
	/**
	 * The service receiver updates it only when it is non-null; onStop clears it.
	 */
	SeekBar seekBar;
	private TextView titleView;

	AudioCache audioCache;

	/**
	 * Used for the title dropdown, the navigation selection and the fallback share text.
	 */
	int activityIndex = -1; // -1 = "not loaded"
	
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * A single toast reused by setRepeatMode, so repeated taps replace its text instead of
	 * creating new toasts.
	 */
	private Toast toast = null;

	/**
	 * Bound audio service; null when not bound and cleared in onDestroy, so every use checks it
	 * first.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called for the audio service, so onStart does not bind twice while a
	 * bind is pending. onStop unbinds if either flag is set.
	 */
	private boolean bindRequested = false;

	/**
	 * These flags gate both the context menu entries and their handlers; each starts as true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * Track info values kept across recreation through instance state and shown by
	 * onPrepareDialog; a null or empty value hides its row.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoDescription, trackInfoShoutcast;
	int trackInfoScrollY;

	boolean showingTrackInfo;

	/**
	 * Item whose info is being fetched. When it is non-null in restored state, a fetch is treated
	 * as pending and onCreate requests the playlist with max age 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Added to adapter positions to get playlist indexes in list clicks and context menus.
	 */
	private int listOffset;

	private PlaylistCallbackHolder playlistCallback = new PlaylistCallbackHolder(new ToggleVisibilityRunnable(this));

	boolean hidden = false;

	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Result of bindService for the cache service; onStop unbinds only when it is true.
	 */
	boolean cacheServiceBound;

	private Audio20872$AudioServiceReceiver audioServiceReceiver;

	private Audio20872$SetRingtoneReceiver ringtoneReceiver;

	private Audio20872$PlaylistManagerReceiver playlistReceiver;

	private Audio20872$AudioCacheServiceReceiver cacheReceiver;

	private ServiceConnection audioConnection = new PlayerServiceConnection(this);

	/**
	 * Task started by syncCache; it is cancelled before a new one starts and in onStop.
	 */
	private PlaybackStateTask2 playbackTask;

	AudioCacheService cacheService;

	/**
	 * Created with the activity on the main thread and used to post track info error messages.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		AnalyticsHelper.startTracking(this);
		
		// Resolved only while it is still -1, so a value that is already set is kept.
		if (activityIndex == -1) {
			activityIndex = ActionBarHelper.getActivityIndex(this);
		}

		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false);
			ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio20872_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		// Becomes true when the restored state holds an item whose info was being fetched.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restored status text is written back to the title view right away.
				setStatusText(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			
		}
		
		// When the manager is not already loading, the source is chosen here. Expandable tracks
		// are loaded through the manager; the rest are built directly from the resource arrays.
		if (!Audio20872_PlaylistManager.isLoading(this)) {
		
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio20872_track_types, R.array.Audio20872_track_files);

			if (playlistExpandable) {

				// Expandable playlists get the refresh item, which calls expandPlaylist.
				refreshNeeded = true;

				long maxAge = PLAYLIST_MAX_AGE;
				// Track info in progress makes the request with max age 0 rather than one day.
				if (showingTrackInfo || trackInfoPending) {
					maxAge = 0;
				}

				Intent i = new Intent("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.LOAD", null, this, Audio20872_PlaylistManager.class);
				i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio20872_playlist.json");
				i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

				// The loaded playlist arrives later through Audio20872$PlaylistManagerReceiver,
				// which installs it and refreshes the list.
				startService(i);
					
			} else {
				// Built synchronously with the same id, modes and owner that expandPlaylist uses,
				// so the list is filled right away.
				playlist = new PlaylistBuilder(this).setId(TRACK_FOLDER + "/" + PLAYLIST_ID)
						.addTracks(this, R.array.Audio20872_track_files, R.array.Audio20872_track_titles, R.array.Audio20872_track_descriptions,
								R.array.Audio20872_track_types).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
	
				refreshListAdapter(lv);
			}

		} else {
			
			// A load is already running. On first creation the flags are recomputed; otherwise the
			// restored values stand.
			if (savedInstanceState == null) {
			
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio20872_track_types, R.array.Audio20872_track_files);
				refreshNeeded = playlistExpandable;
				
			}
			
			// The options menu does not exist yet, so showProgress only records the spinner as
			// pending.
			if (Audio20872_PlaylistManager.isExpanding(this)) {
						
				showProgress();
				
			}
			
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Show the ad in the content layout.
		LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
		AdDisplay.showAd(
				this,
 content);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		if (v != null) {

			int id = v.getId();

			if (id == R.id.play) {

				// Play hands this playlist to the service before sending the play intent. It
				// starts at the playlist's current index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent i = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					i.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
					startService(i);
					AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20872");
				}

			} else if (id == R.id.pause) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
					startService(intent);
				}

			} else if (id == R.id.stop) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
				}

			} else if (id == R.id.prev) {

				// When the service is on this playlist, the service moves. Otherwise only the
				// local cursor moves, and the rows redraw to show it.
				if (isPlaylistActive()) {

					Intent intent = new Intent(audioService.getRewindAction()).setPackage(getPackageName());
					startService(intent);

				} else if (playlist != null) {

					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {

					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				}

			} else if (id == R.id.next) {

				if (isPlaylistActive()) {

					Intent intent = new Intent(audioService.getSkipAction()).setPackage(getPackageName());
					startService(intent);

				} else if (playlist != null) {

					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {

					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				}

			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle mode is not changed from this screen.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				} else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int groupId = item.getGroupId();

		// The item id holds the list position; the group id holds the action.
		int itemId = item.getItemId();

		// Items with an id of -1 are left to the superclass.
		if (itemId != -1) {

			// Converts the list position to a playlist index; onCreateContextMenu stores the raw
			// position as the item id.
			itemId += listOffset;

			// The group id picks the action; groups 1 to 4 are the entries onCreateContextMenu
			// adds.
			switch (groupId) {
			case 1:
				// Each sound entry rechecks its flag, so a disabled type does nothing even if
				// chosen.
				if (ringtoneEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {

					Intent intent = null;

					if (playlist != null) {
						AudioItem file = playlist.getItem(itemId);
						if (file != null) {

							String statusText = describeItem(file);
							// An empty description falls back to the listening_to text followed by
							// the screen title.
							if (statusText.length() == 0) {
								statusText = ActionBarHelper.getActivityTitle(this, activityIndex);
								statusText = getString(R.string.listening_to) + " " + statusText;
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);

						} else {

							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}

					} else {

						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}

				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem file = playlist.getItem(itemId);
					if (file != null) {
						file.getTrackType().isLiveStream();

						// The item is kept for onPrepareDialog, which starts the info fetch when
						// the loading dialog appears.
						trackInfoItem = file;
							
						showDialog(DIALOG_LOADING_TRACK_INFO);
						
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					// Only downloadable, non-live items go to the cache. With the cache service
					// bound the call is direct; otherwise an intent starts the service. Group 11
					// asks for autoplay and group 12 does not, in both the direct call and the
					// intent.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
							startService(intent);
						}
						AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20872");
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; this group has no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(itemId);
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20872");
				break;

			case 15:
				playTrack(itemId);
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20872");
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service is on this playlist and the chosen
					// item is its current one; auto advance is turned off first.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.applyPlaylist();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
						startService(intent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.applyPlaylist();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
						startService(intent);
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					// Resets the item's saved playback position to 0, and the current item also
					// has its playback cancelled. The rows redraw only if something changed.
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.applyPlaylist();
						audioService.setAutoAdvance(false);
						audioService.cancelPlayback();
						if (cacheService != null) {
							cacheService.setPlaybackPosition(playlist.getItemKey(itemId), 0);
						}
						refresh = true;
					} else {
						if (cacheService != null) {
							cacheService.setPlaybackPosition(playlist.getItemKey(itemId), 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						// Deletion goes to the bound cache service, or through a DELETE intent
						// when it is not bound.
						if (cacheService != null) {
							cacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
							intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly, skipping handled = true.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu comes from the list, which onCreate registers for context
		// menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Validity is checked against the playlist index, but the entries carry info.position;
		// onContextItemSelected adds listOffset back.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {

			AudioItem file = playlist.getItem(position);
			if (file != null) {
				menu.setHeaderTitle(file.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;

		switch (id) {
		default:
			d = super.onCreateDialog(id);
			break;

		case DIALOG_ABOUT_ID:
			d = AboutDialogs.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// Kept in trackInfoView so onPrepareDialog can fill the fields each time the dialog is
			// shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DismissOnClickListener2(this)).setOnCancelListener(new DismissOnCancelListener2(this));
			d = builder.create();
			break;

		case DIALOG_LOADING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListener2(this));
			d = progressDialog;
			break;
		}

		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				// The provider gets a share intent built from what is playing when the menu is
				// created.
				ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
				shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
				shareActionProvider.setShareIntent(buildShareIntent());
			}

		} else {

			menu.removeItem(R.id.share);

		}

		ActionBarHelper.inflateOptionsMenus(inflater, menu);

		// The refresh item stays only for expandable playlists. A spinner requested earlier is
		// shown now that the item exists.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Playback is stopped unless the activity is only being recreated.
		if (audioService != null && !retaining) {
			if (audioService.isPlaying()) {
				Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
				startService(intent);
			}
		}

		// A running info fetch is cancelled along with the activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		if (audioService != null) {
			
			audioService = null;
			
		}

		// Drops the image view's drawable references.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter position plus listOffset gives the playlist index; negative results are
		// ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20872");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;

		switch (item.getItemId()) {

		case R.id.refresh:

			// The scroll position is saved before expanding so refreshListAdapter can restore it
			// when the new playlist arrives.
			saveListPosition();

			expandPlaylist();

			AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", "Audio20872");
			AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
			
			handled = true;
			break;

		case R.id.stop:

			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
				startService(intent);
			}

			handled = true;
			break;

		case R.id.share:

			Intent intent = buildShareIntent();
			startActivity(intent);

			handled = true;
			break;

		case R.id.shuffle_mode_on: {

			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;

			handled = false;
			break;
		}

		case R.id.shuffle_mode_off: {

			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

			handled = false;
			break;
		}

		case R.id.repeat_mode_off:

			// Repeat choices from the menu set the mode with no toast (null message), and they
			// count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}

			break;

		case R.id.repeat_mode_single:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}

			break;

		case R.id.repeat_mode_all:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}

			break;

		case R.id.goto_current_track:

			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();

			handled = true;

			break;

		default:

			handled = false;
			break;
		}

		// Anything left unhandled goes to ActionBarHelper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saved on every pause so refreshListAdapter can restore it.
		saveListPosition();

		// Recorded here because onStop runs next and must know whether this is a configuration
		// change.
		retaining = isChangingConfigurations();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {

			// The fields are filled only once the info is marked as showing and the dialog view
			// exists.
			if (showingTrackInfo && trackInfoView != null) {

				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section (artist, album, year, shoutcast and description) shows its
				// heading, line and text only when the value is non-empty, and hides all three
				// otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so it runs on a later pass of the message queue, after the
							// view has been laid out with the new text.
							sv.post(new ScrollToPositionRunnable2(this, sv));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

			}

		} else if (id == DIALOG_LOADING_TRACK_INFO) {

			// The fetch starts each time the loading dialog is prepared, and the kind of task
			// depends on the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				
				// Live streams are queried by URL with UrlInfoTask.
				if (item.getTrackType().isLiveStream()) {

					trackInfoItem = item;

					StreamInfoListenerImpl callback = new StreamInfoListenerImpl(this, item);
					UrlInfoTask task = new UrlInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());

				} else {
					
					trackInfoItem = item;
					
					TrackMetadataListener callback = new TrackMetadataListener(this, item);
					
					// Assets are opened through the AssetManager and read by MetadataLoadTask;
					// other items go to StreamInfoTask by uri.
					boolean isFsTrack = item.isAsset();
						
					if (isFsTrack) {
						
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						AssetFileDescriptor afd;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed, so folder "f" and uri
							// "a.mp3" open "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							// On failure the pending task and item are cleared, and an error
							// runnable is posted to run after this call returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoErrorRunnable(this, item));
							}
						}
						
					} else {
					
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					
					}
					
				}

			} else {

				// With no item to describe, a toast is posted and the case is logged to analytics.
				if (handler != null) {
					handler.post(new TrackInfoToastRunnable2(this));
				}
				
				AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
				
			}

		} else if (id == DIALOG_ABOUT_ID) {

			AboutDialogs.updateAnalyticsNotice(dialog);
			
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the repeat submenu entry that matches the stored mode; the OFF id is the default.
		int repeatId = R.id.repeat_mode_off;
		
		MenuItem repeatLabel = menu.findItem(R.id.repeat_mode);
		if (repeatLabel != null) {
			SubMenu subMenu = repeatLabel.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				}
				MenuItem item = subMenu.findItem(repeatId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Held until onResume, then applied to the list once.
		listState = state.getParcelable("listState");

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes without a restore keep the current scroll.
			listState = null;
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Marks recreation so onStop and onDestroy leave playback running.
		retaining = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field so it matches what was saved.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read only while the dialog is showing; otherwise no offset is
		// written and a restore reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar ab = getSupportActionBar();
		ActionBarHelper.selectNavigationItem(ab, activityIndex);
		
		// Read on every start so a changed preference takes effect.
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Binds only once; bindRequested blocks a second bind until onStop clears it.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
				intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound) {
			// The return value of bindService is kept so onStop unbinds only a bind that was
			// accepted.
			cacheServiceBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only after onStop has cleared it, so none is
		// registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio20872$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio20872$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio20872$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
			cacheIntentFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes no constructor argument, so the activity is set on its field
			// before registration.
			cacheReceiver = new Audio20872$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheIntentFilter);
		}

		AnalyticsHelper.startTrackingView(this, "Soundboard");
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops playback when the activity leaves the screen, except during configuration changes.
		if (audioService != null && !retaining) {
			if (audioService.isPlaying()) {
				Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
				startService(intent);
			}
		}

		if (playlistExpandable) {
			// Saves an expandable playlist unless the manager is already saving one.
			if (!Audio20872_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (playbackTask != null) {
			playbackTask.cancel(true);
			playbackTask = null;
		}

		// Unbinds even when a bind was only requested, and resets both flags so onStart binds
		// again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropped so the next use looks the views up again.
		titleView = null;
		seekBar = null;

		// Clears both the spinner and any pending spinner request.
		hideProgress();

		AnalyticsHelper.stopTracking(this);
	}

	/**
	 * Stores the first visible row and its top pixel offset. For example, row 5 scrolled 20 pixels
	 * off the top saves listIndex 5 and listTop -20, which refreshListAdapter passes to
	 * setSelectionFromTop.
	 */
	private void saveListPosition() {
		
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				editor.commit();
			}
		}
		
	}

	/**
	 * Builds share text from the listening_to string and the title, then any of artist, album and
	 * year in parentheses joined by commas, then the uri if the item asks for it. For title "T",
	 * artist "A" and album "B", the text after listening_to is " T (A, B)". With no title only the
	 * uri is used, and with neither the result is empty.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = listeningTo + " " + title;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Append the available details in parentheses, separated by commas.
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}

				// The uri is appended only in the branch that has a title.
				if (item.shouldShowUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = listeningTo + " " + uri;
				}
			}
		}
		return text;
	}

	/**
	 * Requires mounted external storage and a valid playlist index, and refuses live streams with
	 * a toast. Other items go to SetRingtoneService with the playlist folder and the sound type,
	 * and the result arrives at Audio20872$SetRingtoneReceiver.
	 */
	private void setAsSound(int index, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on first use and later swaps in the current playlist. It then restores
	 * the scroll position saved by saveListPosition; a null list view does nothing.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio20872));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE,
	 * the key getRepeatMode reads. A null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Keeps the text for instance state and writes it to the title view, which is looked up once
	 * and cached.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	boolean isTrackCached(String uri) {
		// Returns false without a bound cache service or with an empty uri; otherwise it checks
		// for the file at the service's cache path.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Static setter for helper classes. It always returns null.
	 */
	static AudioItem clearPendingInfoItem(Audio20872 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Static setter for helper classes. It always returns 0.
	 */
	static int resetTrackInfoScrollY(Audio20872 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Static setter for helper classes. It always returns null.
	 */
	static TrackInfoTask clearInfoTask(Audio20872 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	// The debug flag handed to the service at bind time; always false.
	static boolean isDebugEnabled() {
		return false;
	}

	// No-op progress hook; always reports false.
	static boolean updateControls() {
		return false;
	}

	void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	// Runs the cache sync task over this playlist, cancelling one that is still running.
	final void syncCache() {
		if (playbackTask != null) {
			playbackTask.cancel(true);
		}
		playbackTask = new PlaybackStateTask2();
		// The task reaches the activity through its field, which is set before execute.
		playbackTask.audio = this;
		playbackTask.execute();
	}

	/**
	 * Marks the index as current. When the adapter has an item there and the service is bound, it
	 * hands over the playlist with auto advance off and sends a play intent for that index. A list
	 * adapter must already be set.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", index);
			startService(intent);
			// Forces the title view to be looked up again on the next status update.
			titleView = null;
			// If the service is not yet bound, the same play intent is used to bind it.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track selected.
	void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isLoggingEnabled();
				// Index matching runs only when the service holds a different playlist object. A
				// service playlist that does not match the new one returns early and leaves the
				// service as it was.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item actually
					// playing; otherwise the playing item is found in the new playlist by item,
					// then by uri. For example, if the service is at index 2 but is playing an
					// item that sits at 4 in the new playlist, the index becomes 4.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem file = audioService.getCurrentItem();
						if (file != null) {
							index = newPlaylist.indexOf(file);
							if (index == -1) {
								index = newPlaylist.indexOfUri(file.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player type into the new playlist before handing it over.
				newPlaylist.setPlayerType(audioService.getPlayerType());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types used by the context menu have names; any other
			// value throws.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * Sends the manager an empty playlist with this screen's id and modes, plus the resource array
	 * ids to fill it, and asks it to save the result. It then shows the spinner; the outcome
	 * arrives as PLAYLIST_EXPANDED or ERROR at Audio20872$PlaylistManagerReceiver, which hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.EXPAND", null, this, Audio20872_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setId(TRACK_FOLDER + "/" + PLAYLIST_ID).setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", R.array.Audio20872_track_files);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio20872_track_titles);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio20872_track_descriptions);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio20872_track_types);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio20872_playlist.json");
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Reads the stored mode name, defaulting to OFF, and valueOf throws if that name is
			// not a RepeatMode. The playlist and service fallbacks below run only when no
			// preferences object is returned.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final ShuffleMode getShuffleMode() {
		// Shuffle is always off here; the fallbacks below are never reached.
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	final boolean isPlaylistActive() {
		// True only when the service is bound and holds a playlist matching this screen's; prev
		// and next then drive the service.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, plus the uri when
	 * the item allows it. Without playback it describes the playlist's current item, and if all of
	 * that is empty it falls back to listening_to and the screen title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.isPlaying()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to) + " " + nowPlaying;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			String title = ActionBarHelper.getActivityTitle(this, activityIndex);
			text = getString(R.string.listening_to) + " " + title;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * The spinner needs the refresh item. Before that item exists the request is recorded, and
	 * onCreateOptionsMenu completes it.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show it once the refresh item has been created.
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clears the pending flag too, so a spinner is not shown later for work that has finished.
		progressPending = false;
	}

	/**
	 * Sends the current playlist to the manager, to be written to the same JSON file that onCreate
	 * loads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.SAVE", null, this, Audio20872_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio20872_playlist.json");
		intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

}

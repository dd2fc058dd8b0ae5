/*
 * Shows a soundboard list of audio tracks and drives playback through a bound audio service and a
 * bound cache service. The playlist is either built directly from resource arrays or, when those
 * arrays are expandable, obtained from a playlist manager service that loads a stored copy or
 * expands a new one and answers by broadcast. onStart binds both services and registers four
 * receivers that apply manager results and playback updates to this activity. onStop undoes all of
 * that, stops playback unless a configuration change is under way, and saves an expandable
 * playlist. List clicks and context-menu items play, pause, cache, share or set a track as a
 * ringtone, and the track-info dialog loads metadata with a task chosen by the item's kind.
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

public class Audio20838 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * The same file name goes to the manager for load, expand and save, so all three work on one
	 * stored copy.
	 */
	private static final String PLAYLIST_FILENAME = "Audio20838_playlist.json";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	private ImageView backgroundImage;
	private TextView titleView;
	/**
	 * Package-visible so the service receiver can move it; onStop sets it to null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily, and then kept, by both the service receiver and updateProgressText.
	 */
	TextView timeCurrentView;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the index only in that case.
	 */
	int activityIndex = -1;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * Last text shown in the title view; it is saved and restored across recreation.
	 */
	private String statusText;
	/**
	 * One toast is created and reused by setRepeatMode, so quick repeated taps change its text
	 * instead of stacking new toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBinding marks a bind request that has not yet been confirmed. onStart skips binding
	 * while either flag is set, and onStop unbinds if either one is.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	Playlist playlist;
	private Audio20838$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private Audio20838$SetRingtoneReceiver ringtoneReceiver;
	AudioCache audioCache;
	/**
	 * Holds bindService's return value, so a failed bind is retried on the next onStart and is
	 * never unbound.
	 */
	boolean cacheBound;
	/**
	 * Switches for the context-menu entries and the share action; all start true, and nothing in
	 * this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Null until the options menu is built, and again when refresh is not offered; showProgress
	 * and hideProgress put the spinner on it and take it off.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so that onCreateOptionsMenu can
	 * apply it later.
	 */
	private boolean progressWanted;
	private Audio20838$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio20838$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Whether the options menu keeps the refresh item; it is only set true for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * List state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * True when the activity is being torn down for a configuration change; onStop and onDestroy
	 * then leave playback running.
	 */
	private boolean retainingInstance;
	private boolean playlistExpandable;

	boolean blinkOn = false;
	/**
	 * Used to post error and toast tasks from onPrepareDialog, so they run after dialog
	 * preparation returns.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new Audio20838ServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio20838CacheConnection(this);
	/**
	 * At most one sync is running at a time: syncCache cancels the previous one, and onStop
	 * cancels whatever is left.
	 */
	private Audio20838CacheSyncTask cacheSyncTask;
	private PlaylistCallbackHolder callbackHolder = new PlaylistCallbackHolder(new Audio20838BlinkTask(this));

	Runnable progressTask = new Audio20838ProgressTask(this);

	/**
	 * Track-info dialog contents. onPrepareDialog shows them, and they are written to and read
	 * from the saved-state bundle.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The item whose info is being fetched. It must be set before
	 * showDialog(DIALOG_GETTING_TRACK_INFO), because onPrepareDialog starts the task from it.
	 */
	AudioItem pendingItem;
	/**
	 * The info task currently running; onDestroy cancels it.
	 */
	TrackInfoTask pendingInfoTask;

	/**
	 * The inflated track-info layout, kept so onPrepareDialog and onSaveInstanceState can find its
	 * views.
	 */
	private View dialogView;

	/**
	 * Added to a list position to turn it into a playlist index.
	 */
	private int listOffset;

	/**
	 * Builds the listening-to string plus the title, followed by artist, album and year in
	 * brackets with any missing parts left out. For example, an artist and a year with no album
	 * give "… Song (Band, 1999)". With no title it falls back to the URI. It returns "" for a null
	 * item, or when the item has neither a title nor a URI.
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
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// The brackets appear only if at least one part exists, and commas only separate
				// parts that are present.
				if (haveArtist || haveAlbum || haveYear)
				{
					nowPlayingText += " (";
					if (haveArtist)
					{
						nowPlayingText += artist;
						if (haveAlbum)
						{
							nowPlayingText += ", " + album;
						}
						if (haveYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						nowPlayingText += album;
						if (haveYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (haveYear)
					{
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// When the item asks for its URI to be shown, the URI follows the title part after
				// a space.
				if (item.shouldShowUri())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
			else
			{
				String url = item.getUri();
				if (url != null && url.length() > 0)
				{
					nowPlayingText = listeningTo + " " + item.getUri();
				}
			}
		}

		return nowPlayingText;
	}

	/**
	 * Asks SetRingtoneService to install a playlist item as the sound of the given RingtoneManager
	 * type. This needs mounted external storage, a playlist, a valid index and an item that is not
	 * a live stream. Each failed check shows a long toast instead. The outcome comes back as a
	 * broadcast to the ringtone receiver.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem item = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					// Live streams are refused with a toast that names the requested sound type.
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Points the list adapter at the current playlist, creating the adapter on first use. It then
	 * scrolls to the row and pixel offset stored by saveListPosition, or to 0, 0 if nothing was
	 * stored. A null listView makes it do nothing.
	 */
	void restoreListPosition(ListView listView)
	{
		if (listView != null)
		{
			PlaylistAdapter adapter = null;
			if (getListAdapter() == null)
			{
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio20838);
				setListAdapter(adapter);
			}
			else
			{
				// The existing adapter is reused and cast to PlaylistAdapter, so an adapter of any
				// other type would throw ClassCastException.
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restore previous position.
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				// These keys are written by saveListPosition in the activity's own private
				// preferences.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies a repeat mode to current playback and to the playlist, then persists it under
	 * REPEAT_MODE, where getRepeatMode reads it back. message is shown as a short toast when it is
	 * non-empty; menu callers pass null to get no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Currently playing
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		// Next to play
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Set preference
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show toast
		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the text so it can be saved across recreation, and shows it in the title view, which
     * is looked up lazily. playItem and onStop clear the cached view so it is found again.
     */
    void setStatusText(String text)
	{
		statusText = text;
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
		// Short-circuits on an unbound service or a null or empty URI, so getFilePath is only ever
		// called with a non-empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * This helper and the next two each reset one track-info field on the given activity and
	 * return the value they stored, null or 0.
	 */
	static AudioItem clearPendingInfoItem(Audio20838 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	static int resetTrackInfoScrollY(Audio20838 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static TrackInfoTask clearInfoTask(Audio20838 activity)
	{
		activity.pendingInfoTask = null;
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
	 * Finds the time view on first use and keeps it, as the service receiver does.
	 */
	void updateProgressText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Runs the cache sync task over this playlist, cancelling one that is still running.
	 */
	final void syncCache()
	{
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
		}
		// A new task is built every time because an AsyncTask can be executed only once.
		cacheSyncTask = new Audio20838CacheSyncTask();
		cacheSyncTask.audio = this;
		cacheSyncTask.execute();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicator boxes; a null view or an
	 * unknown id does nothing.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play hands this activity's playlist to the service before sending the play
					// action, and asks for the playlist's current index, or 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
					startService(intent);
					AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20838");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Prev and next go to the service only while it plays this playlist. Otherwise
				// they just move the playlist's cursor and redraw the rows, without starting any
				// sound.
				if (isPlayingPlaylist() == true)
				{
					Intent intent = new Intent(audioService.getRewindAction()).setPackage(getPackageName());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist() == true)
				{
					Intent intent = new Intent(audioService.getSkipAction()).setPackage(getPackageName());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL)
				{
					mode = ShuffleMode.SHUFFLE;
				}
				else
				{
					mode = ShuffleMode.SEQUENTIAL;
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles the mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF; every
				// step is persisted and announced with a toast.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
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
	}

	/**
	 * Moves the playlist cursor to position. If the adapter has an item there and the service is
	 * bound, it gives the service this playlist with auto-advance off and starts playing that
	 * index. The list adapter must already exist, as restoreListPosition creates it. The title
	 * view is dropped so setStatusText looks it up again.
	 */
	private void playItem(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", position);
			startService(intent);

			titleView = null;

			// serviceBinding is set before bindService, so onStart does not bind a second time and
			// onStop still unbinds.
			if (serviceBound == false)
			{
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Check if the activity is actually playing its own list of tracks.
	 *
	 * @return True if this activity is playing its own list of tracks.
	 */
	final boolean isPlayingPlaylist()
	{
		// A true result also means audioService is non-null, which onClick relies on before
		// calling it.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Turns a context-menu item back into a playlist index: the item id holds the list position,
	 * as set in onCreateContextMenu, and listOffset is added to it. The group id then picks the
	 * action. Every recognised group reports the item as handled, even when its guard skipped the
	 * action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		int index = item.getItemId();
		// Items without a position id (-1) go straight to the superclass.
		if (index != -1)
		{
			index += listOffset;

			// Menu group ids as added in onCreateContextMenu().
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;

				case 2:
					if (notificationEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case 3:
					if (alarmEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case 4:
					if (shareEnabled)
					{
						Intent sharingIntent = null;
						if (playlist != null)
						{
							AudioItem playItem = null;
							playItem = playlist.getItem(index);
							if (playItem != null)
							{
								// Shares text for the chosen item; if the item yields no text, the
								// activity title is used instead.
								String nowPlayingText = getNowPlayingText(playItem);

								if (nowPlayingText.length() == 0)
								{
									String title = ActionBarHelper.getActivityTitle(this, activityIndex);
									nowPlayingText = getString(R.string.listening_to) + " " + title;
								}
								sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}

						if (sharingIntent != null)
						{
							startActivity(sharingIntent);
						}
					}
					handled = true;
					break;

				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							// pendingItem has to be set before showDialog, because onPrepareDialog
							// starts the info task from it.
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					handled = true;
					break;

				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Groups 11 and 12 both cache downloadable items that are not live
							// streams, and differ only in the third startDownload argument and the
							// AUTOPLAY extra, which is true for 11. With no bound cache service,
							// the request is sent as a DOWNLOAD intent instead.
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.startDownload(audioItem.getUri(), false, true);
									}
									else
									{
										Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
										intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
										startService(intent);
									}
									AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20838");
								}
							}
						}
					}
					handled = true;
					break;

				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.startDownload(audioItem.getUri(), false, false);
									}
									else
									{
										Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
										intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					handled = true;
					break;

				case 13:
					// Cancelling a download needs the bound cache service; with no binding the
					// item is silently ignored.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;

				// Groups 14 and 15 both play the chosen item.
				case 14:
					playItem(index);
					AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20838");
					handled = true;
					break;

				case 15:
					playItem(index);
					AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20838");
					handled = true;
					break;

				// Groups 16 (pause) and 17 (stop) act only when the service plays this playlist
				// and index is its current track; any other item is ignored.
				case 16:
					if (audioService != null && playlist != null)
					{
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index) == true)
						{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
							startService(intent);
						}
					}
					handled = true;
					break;

				case 17:
					if (audioService != null && playlist != null)
					{
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index) == true)
						{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
							startService(intent);
						}
					}
					handled = true;
					break;

				// Group 18 resets the item's stored playback position to 0. For the track now
				// playing, playback is cancelled first. For any other item, only the cache
				// position is reset, which needs the cache service. Rows are redrawn only if one
				// of these paths ran.
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean handledDirectly = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index) == true)
						{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							audioService.cancelPlayback();
							if (audioCacheService != null)
							{
								audioCacheService.setPlaybackPosition(playlist.getItemKey(index), 0);
							}
							handledDirectly = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setPlaybackPosition(playlist.getItemKey(index), 0);
								handledDirectly = true;
							}
						}
						if (handledDirectly == true)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;

				// Group 19 deletes the cached copy, either directly or through a DELETE intent
				// when the cache service is unbound.
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
								intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;

				default:
					handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the UI and restores saved dialog and status state. It then obtains the playlist in
	 * one of three ways: asks the manager to load a stored copy, builds it from resource arrays,
	 * or, while the manager is already loading, leaves it to the manager's broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		AnalyticsHelper.startTracking(this);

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
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			backgroundImage.setImageResource(R.drawable.audio20838_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null)
		{
			background.setBackgroundColor(0x7F333333);
		}

		boolean hasTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means an info fetch was in progress; it feeds hasTrackInfo
			// below.
			if (pendingItem != null)
			{
				hasTrackInfo = true;
			}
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
				// Restore status text.
				setStatusText(statusText);
			}
			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A load is started only when the manager is idle; a load already under way reports
		// through the playlist manager receiver.
		if (Audio20838_PlaylistManager.isLoading(this) == false)
		{
			// An expandable playlist goes through the manager. Otherwise the playlist is built at
			// once from the four resource arrays and shown.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio20838_track_types, R.array.Audio20838_track_files);

			if (playlistExpandable == true)
			{
				needRefreshAction = true;
				// The maximum age is 86400000 ms (24 hours), or 0 when the track-info dialog was
				// showing or a fetch was pending.
				long maxLoadAge = (showingTrackInfo == false && hasTrackInfo == false) ? 86400000L : 0L;
				Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.LOAD", null, this, Audio20838_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
				startService(intent);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
				.setId("Audio20838/playlist_214731_220232_20838")
				.addTracks(this, R.array.Audio20838_track_files, R.array.Audio20838_track_titles, R.array.Audio20838_track_descriptions, R.array.Audio20838_track_types)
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
			// On a fresh start the flags are recomputed; after recreation the values restored from
			// the bundle are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio20838_track_types, R.array.Audio20838_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running, for example across a rotation, gets its spinner shown
			// again.
			if (Audio20838_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adhookLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdDisplay.showAd(this, adhookLayout);
	}

	/**
	 * Adds the ringtone, notification, alarm and share entries (groups 1 to 4). Each one takes the
	 * list position as its item id, so onContextItemSelected can recover the index. Nothing is
	 * added without a playlist or for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		if (playlist != null)
		{
			if (playlist.isValidIndex(index))
			{
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null)
				{
					menu.setHeaderTitle(audioItem.getTitle());
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled)
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled)
				{
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled)
				{
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled)
				{
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Each managed dialog is created once here; onPrepareDialog fills in its contents every time
	 * it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case DIALOG_TRACK_INFO:
				dialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(dialogView)
				.setPositiveButton(R.string.ok, new Audio20838ClickListener(this))
				.setOnCancelListener(new Audio20838DismissListener(this))
				.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio20838CancelTask(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Reads the persisted REPEAT_MODE, defaulting to OFF when it is unset. valueOf throws for an
	 * unknown name rather than returning null, so the fallbacks below run only if
	 * getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Returns SEQUENTIAL in every case: mode starts with that value, so the null branch cannot
	 * run.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getShuffleMode();
			}
			else
			{
				mode = ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Builds a text/plain ACTION_SEND intent. While the service plays, the text is its now-playing
	 * text, skipping the no-track placeholder, plus the URI when the item asks for it. Otherwise
	 * it is the playlist's current item. Failing both, it is the listening-to string plus the
	 * activity title.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";
		if (audioService != null && audioService.isPlaying() == true)
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false)
			{
				String listeningTo = getString(R.string.listening_to);
				nowPlayingText = listeningTo + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri())
			{
				if (nowPlayingText.length() > 0)
				{
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0)
		{
			String title = ActionBarHelper.getActivityTitle(this, activityIndex);
			nowPlayingText = getString(R.string.listening_to) + " " + title;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Stores the first visible row and its top pixel offset. For example, row 5 scrolled 30 px up
	 * gives listIndex 5 and listTop -30, which restoreListPosition passes to setSelectionFromTop.
	 * An empty list stores a top of 0.
	 */
	private void saveListPosition()
	{
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				editor.commit();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String typeName = null;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
		
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
		
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
		
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

    /**
     * Asks the manager to expand an empty playlist, with the same id, modes and owner as the one
     * built from resources, from the four resource arrays and to save the result, then shows the
     * spinner. The answer arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.EXPAND", null, this, Audio20838_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setId("Audio20838/playlist_214731_220232_20838")
		.setTrigger(PlaylistTrigger.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		
		// If build() returns null, a toast is shown and the current list is shown again instead.
		if (newPlaylist != null)
		{
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", R.array.Audio20838_track_files);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio20838_track_titles);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio20838_track_descriptions);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio20838_track_types);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else
		{
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

    /**
     * Puts the spinner on the refresh item if the menu exists; otherwise it sets progressWanted so
     * that onCreateOptionsMenu applies it later.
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

		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// The share provider receives its intent only when the menu is built, so the
				// shared text reflects what was playing at that time.
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateOptionsMenus(inflater, menu);
		// The refresh item exists only when needRefreshAction is set. Its reference is kept for
		// showProgress and hideProgress, and a spinner that was asked for earlier is applied now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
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

		// Playback is stopped only on a real exit (not a retained configuration change), and only
		// if it is playing.
		if (audioService != null && retainingInstance == false && audioService.isPlaying())
		{
			Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
			startService(intent);
		}

		// The info task is cancelled and the pending item dropped, so no fetch continues for a
		// destroyed activity.
		if (pendingInfoTask != null)
		{
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingItem = null;
		audioService = null;

		// The drawables are cleared so the destroyed activity's image view no longer holds the
		// background bitmap.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Converts the position to a playlist index and plays it; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0)
		{
			playItem(index);
			AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20838");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles stop, refresh, share and repeat items; anything left unhandled goes to
	 * ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		int itemId = item.getItemId();
		switch (itemId)
		{
	        case R.id.stop:
	        	if (audioService != null)
	        	{
					Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
					startService(intent);
	        	}
	            handled = true;
	            break;

	        case R.id.refresh:
	        	// The scroll position is saved before expanding, so restoreListPosition can return
	        	// to it when the expanded playlist arrives.
	        	saveListPosition();
	    		expandPlaylist();
				AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", "Audio20838");
				AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
	            handled = true;
	            break;

	        case R.id.share:
    			Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
	        	break;
	        	
	        case R.id.shuffle_mode_on:
	        {
	        	// TODO: turn on shuffle mode
	        	ShuffleMode mode = ShuffleMode.SHUFFLE;
	        	break;
	        }
	        	
	        case R.id.shuffle_mode_off:
	        {
	        	// TODO: turn off shuffle mode
	        	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
	        	break;
	        }
	
	        // Repeat items are handled here only while a playlist exists. Otherwise they go on to
	        // ActionBarHelper and the superclass.
	        case R.id.repeat_mode_off:
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.OFF, null);
		        	handled = true;
	        	}
	        	break;
	        	
	        case R.id.repeat_mode_single:
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
		        	handled = true;
	        	}
	        	break;
	        	
	        case R.id.repeat_mode_all:
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        	handled = true;
	        	}
	        	break;
	        	
	        case R.id.goto_current_track:
	        	if (playlist != null && audioService != null)
	        	{
	        		// TODO: go to track
	        	}
    			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
	        	handled = true;
	        	break;
		}

		// Call any handler methods on controlled items.
		if (handled == false)
		{
			if (ActionBarHelper.handleOptionsItem(this, item) == false)
			{
				handled = super.onOptionsItemSelected(item);
			}
			else
			{
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The scroll position is saved on every pause, so restoreListPosition has it after any
		// restart.
		saveListPosition();
		// Set on every pause: onStop comes before onRetainNonConfigurationInstance, so it reads
		// here whether a configuration change retains the instance.
		retainingInstance = isChangingConfigurations();
	}

	/**
	 * Fills the track-info dialog from the trackInfo fields each time it is shown. Each optional
	 * field's heading, line and text are made visible when its value is non-empty and set to GONE
	 * otherwise, and a missing title shows the no-title string. For DIALOG_GETTING_TRACK_INFO it
	 * starts the info task for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			// Contents are written only while showingTrackInfo is set; otherwise the dialog keeps
			// what it showed last time.
			if (showingTrackInfo && dialogView != null)
			{
				TextView titleText = (TextView)dialogView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.no_title));
					}
				}
				View artistHeading = dialogView.findViewById(R.id.artist_heading);
				View artistLine = dialogView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)dialogView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = dialogView.findViewById(R.id.album_heading);
				View albumLine = dialogView.findViewById(R.id.album_line);
				TextView albumText = (TextView)dialogView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = dialogView.findViewById(R.id.year_heading);
				View yearLine = dialogView.findViewById(R.id.year_line);
				TextView yearText = (TextView)dialogView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = dialogView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = dialogView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)dialogView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = dialogView.findViewById(R.id.description_heading);
				View descriptionLine = dialogView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)dialogView.findViewById(R.id.description_text);
				final ScrollView scrollView;
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						scrollView = (ScrollView) dialogView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll task is posted, so it runs after this method returns
							// instead of during preparation.
							scrollView.post(new Audio20838ScrollTask(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				// The task depends on the item. A live stream uses UrlInfoTask on the URI, an
				// asset uses MetadataLoadTask on an asset descriptor, and anything else uses
				// StreamInfoTask on the URI. Each is kept in pendingInfoTask.
				boolean liveStream = item.getTrackType().isLiveStream();
				pendingItem = item;
				if (liveStream)
				{
					Audio20838TrackInfoCallback callback = new Audio20838TrackInfoCallback(this, item);
					UrlInfoTask task = new UrlInfoTask(callback);
					pendingInfoTask = task;
					task.execute(item.getUri());
				}
				else
				{
					Audio20838InfoCallback callback = new Audio20838InfoCallback(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						pendingInfoTask = task;
						try
						{
							String fileName = item.getUri();
							// A non-empty playlist folder is prefixed to the asset path; for
							// example, folder "audio" and file "a.mp3" give "audio/a.mp3".
							String path = fileName;
							String audioPath = playlist != null ? playlist.getFolder() : null;
							if (audioPath != null && audioPath.equals("") == false)
							{
								path = audioPath + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(fd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							pendingInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Audio20838InfoErrorTask(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item, a toast task is posted and the failure is recorded in
				// analytics.
				if (handler != null)
				{
					handler.post(new Audio20838ToastTask(this));
				}
				AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == DIALOG_ABOUT)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
		// Show the radio selection by default, then override it based on the persisted preference.
    	int repeatModeItemId = R.id.repeat_mode_off;

    	MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    	if (repeatMode != null)
    	{
    		SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
    		if (repeatModeSubMenu != null)
    		{
				// The submenu item matching the persisted mode is checked, and OFF is also the
				// fallback.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						repeatModeItemId = R.id.repeat_mode_off;
						break;
					case ALL_TRACKS:
						repeatModeItemId = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						repeatModeItemId = R.id.repeat_mode_single;
						break;
					default:
						repeatModeItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = repeatModeSubMenu.findItem(repeatModeItemId);
				if (item != null)
				{
					item.setChecked(true);
				}
    		}
    	}
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only kept here; onResume applies it and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume()
	{
		super.onResume();

        // Restore the position of the list
        if (listState != null)
        {
    		ListView listView = getListView();
        	listView.onRestoreInstanceState(listState);
            listState = null;
        }
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the retention as well, but onPause has already set this flag from
		// isChangingConfigurations, so onDestroy is the one that reads it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // This is the state onRestoreInstanceState reads back under the listState key.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
		// The pending item is written only when it exists, so onCreate's hasTrackInfo is true only
		// if a fetch was pending.
		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the track-info dialog is showing;
		// otherwise the last trackInfoScrollY is not written.
		if (showingTrackInfo && dialogView != null)
		{
			View scrollView = dialogView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// These flags let onCreate keep the saved values instead of recomputing them while the
		// manager is still loading.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWanted);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }

	/**
	 * Binds the audio service and the cache service and registers the four broadcast receivers.
	 * Each flag or null check stops a repeated onStart from binding or registering twice, and
	 * onStop undoes every step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActionBarHelper.selectNavigationItem(getSupportActionBar(), activityIndex);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		if (serviceBound == false && serviceBinding == false)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
			intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheBound == false)
		{
			cacheBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// A receiver only registers when the field is null; onStop unregisters it and nulls the
		// field, so each start registers it exactly once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio20838$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio20838$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio20838$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio20838$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		AnalyticsHelper.startTrackingView(this, "Soundboard");
	}

	/**
	 * Reverses onStart. It stops playback unless a configuration change is keeping the instance,
	 * saves an expandable playlist unless a save is already running, cancels the cache sync,
	 * unbinds both services, unregisters the receivers, drops the cached views and removes the
	 * spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (audioService != null && retainingInstance == false && audioService.isPlaying())
		{
			Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
			startService(intent);
		}

        if (playlistExpandable == true && Audio20838_PlaylistManager.isSaving(this) == false)
        {
        	savePlaylist();
        }

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also happens when only a bind request was made, since bindService was called
		// in either case; both flags are reset so onStart binds again.
		if (serviceBound == true || serviceBinding == true)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound == true)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The cached views are dropped so they are looked up again after a restart.
		titleView = null;
		seekBar = null;

		hideProgress();

		AnalyticsHelper.stopTracking(this);
	}

    /**
     * Sends the current playlist to the manager to be written to PLAYLIST_FILENAME; the
     * PLAYLIST_SAVED reply is matched by the receiver but does nothing.
     */
    final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.SAVE", null, this, Audio20838_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Removes the spinner and also cancels any deferred request, so a later onCreateOptionsMenu
	 * does not bring it back.
	 */
	final void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressWanted = false;
	}

	/**
	 * Hands newPlaylist to the audio service while trying to keep playback on the same track. If
	 * the service holds a playlist that is not equal to this.playlist (which the receivers have
	 * already set to newPlaylist), the new one is taken only when it matches the service's
	 * playlist; otherwise the method returns without touching the service. A service with no
	 * playlist simply receives the new one.
	 */
	final void syncPlaylist(Playlist newPlaylist)
	{
		if (audioService != null)
		{
			if (newPlaylist != null)
			{
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null)
				{
					Playlist.isLoggingEnabled();
					if (!currentPlaylist.equals(playlist))
					{
						if (currentPlaylist.matches(newPlaylist))
						{
							// Starts from the service's index. If that index is -1, or the item at
							// that index is not the one playing, the playing item is searched for
							// in the new list, first as an item and then by URI. For example, an
							// item playing at 3 that now sits at 5 gives 5.
							int playIndex = currentPlaylist.getCurrentIndex();
							if (playIndex == -1 || AudioItem.isSame(currentPlaylist.getItem(playIndex), audioService.getCurrentItem()) == false)
							{
								AudioItem playItem = audioService.getCurrentItem();
								if (playItem != null)
								{
									playIndex = newPlaylist.indexOf(playItem);
									if (playIndex == -1)
									{
										playIndex = newPlaylist.indexOfUri(playItem.getUri());
									}
								}
								else
								{
									playIndex = -1;
								}
							}
							// An index that is still -1, because no item is playing or it was not
							// found, leaves the new playlist's current index as it was.
							if (newPlaylist.isValidIndex(playIndex) == true)
							{
								newPlaylist.setCurrentIndex(playIndex);
							}
						}
						else
						{
							return;
						}
					}
					// The new playlist takes the service's player type.
					newPlaylist.setPlayerType(audioService.getPlayerType());
				}
				audioService.setPlaylist(newPlaylist);
				audioService.applyPlaylist();
			}
		}
	}
}

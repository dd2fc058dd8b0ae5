/*
 * Runs a list screen that shows one playlist of tracks and drives playback through a bound audio
 * service and a bound cache service. onCreate either builds the playlist from resource arrays
 * right away or, when the tracks can be expanded, asks the playlist manager service to load a
 * saved copy, whose answer arrives through the playlist manager receiver. onStart binds both
 * services and registers four receivers. onStop stops playback unless the activity is only being
 * recreated, saves an expandable playlist, then unbinds and unregisters everything. Track info,
 * repeat mode, scroll position and spinner state survive recreation through the saved bundle and
 * preferences.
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

public class Audio21056 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Bundle keys for state kept across recreation; each is written in onSaveInstanceState and
     * read back in onCreate, or in onRestoreInstanceState for the list state.
     */
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_ACTIVITY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_ACTIVITY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String KEY_PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String KEY_REFRESH_NEEDED = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * The playlist id is PLAYLIST_DIR + "/" + PLAYLIST_FILENAME in both onCreate and
     * expandPlaylist, so built and expanded playlists carry the same id.
     */
    private static final String PLAYLIST_DIR = "Audio21056";
    private static final String PLAYLIST_FILENAME ="playlist_214731_220232_21056";
    /**
     * One file name is used for load, save and expand requests, so all three work on the same
     * stored playlist.
     */
    private static final String PLAYLIST_EXPANDED_FILENAME = "Audio21056_playlist.json";
    /**
     * The four resource arrays are passed together to build or expand the track list;
     * Playlist.isExpandable reads only the types and files arrays.
     */
    private static final int PLAYLIST_FILES_ARRAY_RESID = R.array.Audio21056_track_files;
    private static final int PLAYLIST_TITLES_ARRAY_RESID = R.array.Audio21056_track_titles;
    private static final int PLAYLIST_DESCRIPTIONS_ARRAY_RESID = R.array.Audio21056_track_descriptions;
    private static final int PLAYLIST_TRACK_TYPES_ARRAY_RESID = R.array.Audio21056_track_types;

    /**
     * The repeat mode is stored in this named preferences file, while the list scroll position
     * goes to the activity's own getPreferences file.
     */
    private static final String KEY_SHARED_PREFS_NAME =
            "com.mivorio.dev220232.app214731.SoundBoardActivity";
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Action bar navigation index of this screen; -1 until onCreate asks ActionBarHelper for it.
     */
    int activityIndex = -1;

    /**
     * Decides whether the refresh item stays in the options menu; true only for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean progressPending;
    private TextView titleView;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    private ImageView backgroundImage;

    /**
     * The track whose info is being fetched, and the task fetching it. Both are cleared on
     * destroy, and on an asset open failure.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask pendingInfoTask;
    private TrackStatusRefreshTask refreshTask;
    private View trackInfoView;
    private Toast statusToast = null;

    /**
     * Tracks whether the audio service is bound; reset to false in onStop.
     */
    boolean serviceBound = false;
    /**
     * Set when bindService is called, so onStart does not bind twice before the connection reports
     * back, and so onStop can unbind a request that has not connected yet.
     */
    private boolean bindRequested = false;

    /**
     * Track info dialog contents are kept in fields so onPrepareDialog can refill the dialog and
     * onSaveInstanceState can carry them over a rotation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view, read in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;

    /**
     * True when the playlist manager can expand the track arrays; such playlists are loaded,
     * expanded and saved through the manager rather than built in onCreate.
     */
    private boolean playlistExpandable;
    Playlist playlist;

    AudioCache audioCache;

    /**
     * Shared with the service receiver, which moves the seek bar and fills the time label on
     * position broadcasts; onStop clears seekBar.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * Each flag gates both its context menu entry in onCreateContextMenu and its handler in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * Decides whether the options menu keeps the share item with its action provider or removes
     * it.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Added to each adapter position to get a playlist index. It is never assigned in this class,
     * so it stays 0 and row 3 maps to track 3.
     */
    private int positionOffset;

    /**
     * Last status line shown, saved in the bundle so onCreate can show it again after recreation.
     */
    private String statusText;

    /**
     * Created on the main thread, so the error and info-unavailable runnables posted from
     * onPrepareDialog run there.
     */
    private final Handler handler = new Handler();

    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * True when the activity is being recreated for a configuration change; onStop and onDestroy
     * then leave playback running.
     */
    private boolean configRetained;
    /**
     * List scroll state taken from the saved bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Holds bindService's result so onStop unbinds only a binding the system accepted.
     */
    boolean cacheServiceBound;

    boolean blinkOn = false;

    private Audio21056$AudioServiceReceiver audioServiceReceiver;
    private Audio21056$SetRingtoneReceiver setRingtoneReceiver;
    private Audio21056$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio21056$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Connection objects are made once per activity and reused for every bind and unbind, because
     * unbindService must receive the same connection that was bound.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

    private PlaylistCallbackHolder playlistCallback = new PlaylistCallbackHolder(
            new BlinkRunnable(this));

    Runnable updateRunnable = new ProgressUpdateRunnable2(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // setContentView must run before any findViewById or getListView call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Start the analytics session
        AnalyticsHelper.startTracking(this);

        // The index is looked up only once per activity instance.
        if (activityIndex == -1) {
            activityIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, in which case the home button and title dropdown
        // are skipped.
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
        }

        // Add list context menu
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio21056_background_image);
        }

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // ARGB colour with alpha 0x7f, so the grey frosting is about half transparent over the
            // background image.
            view.setBackgroundColor(0x7f333333);
        }

        // True when a track info dialog was showing or being prepared
        boolean trackInfoActive = false;
        // A fresh start has no bundle, so every restored field keeps its default.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_ACTIVITY_SHOWING_TRACK_INFO);
            pendingTrackItem = savedInstanceState.getParcelable(KEY_ACTIVITY_GETTING_TRACK_INFO);
            // A pending fetch counts as active even when its dialog had not been shown yet.
            trackInfoActive = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // Only a saved non-null status is pushed back into the title view.
            if (statusText != null) {
                setStatusText(statusText);
            }

            // Restore the loading progress state on rotation
            progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
            refreshNeeded = savedInstanceState.getBoolean(KEY_REFRESH_NEEDED);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        }

        // When the manager is already loading or expanding, no new request is sent; the running
        // one reports through the playlist manager receiver.
        if (!Audio21056_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    PLAYLIST_TRACK_TYPES_ARRAY_RESID, PLAYLIST_FILES_ARRAY_RESID);
            if (playlistExpandable) {
                // The refresh item is only offered for expandable playlists.
                refreshNeeded = true;

                final long maxAgeMillis;
                // Passes a maximum age of 0 when track info was active, otherwise 24 hours, that
                // is 24 * 60 * 60 * 1000 = 86,400,000 ms; the manager service interprets the
                // limit.
                if (showingTrackInfo || trackInfoActive) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = 24 * 60 * 60 * 1000; // 24 hours
                }
                // Load playlist from saved version
                final Intent intent = new Intent(
                        "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.action.LOAD", null,
                        this, Audio21056_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                        PLAYLIST_EXPANDED_FILENAME);
                intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
                // If the manager answers PLAYLIST_NOT_LOADED, the receiver falls back to
                // expandPlaylist.
                startService(intent);
            } else {
                // Fixed playlists are built on the spot from the four resource arrays, with a
                // manual trigger and the current shuffle and repeat modes, so the list can be
                // bound immediately.
                playlist = new PlaylistBuilder(this)
                        .setId(PLAYLIST_DIR + "/" + PLAYLIST_FILENAME)
                        .addTracks(this, PLAYLIST_FILES_ARRAY_RESID, PLAYLIST_TITLES_ARRAY_RESID,
                                PLAYLIST_DESCRIPTIONS_ARRAY_RESID, PLAYLIST_TRACK_TYPES_ARRAY_RESID)
                        .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                restoreListPosition(listView);
            }
        } else {
            // On a fresh start during a running load the flags are computed here; after recreation
            // they were already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, PLAYLIST_TRACK_TYPES_ARRAY_RESID,
                        PLAYLIST_FILES_ARRAY_RESID);
                refreshNeeded = playlistExpandable;
            }
            // Only an expansion shows the spinner; if the menu does not exist yet, showProgress
            // just records the request.
            if (Audio21056_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdDisplay.showAd(this, (LinearLayout) findViewById(R.id.contentLayout));

    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the menu is only registered on the list view, which supplies
        // adapter menu info.
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Row position plus positionOffset (0 here) gives the playlist index; with no playlist or
        // an invalid index, no header or items are added.
        final int trackIndex = positionOffset + adapterMenuInfo.position;

        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        final AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Each item id is the raw row position, and the group id names the action that
        // onContextItemSelected decodes: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share.
        if (ringtoneAllowed) {
            menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Negative indexes are ignored; the superclass is still called in every case.
        final int trackIndex = positionOffset + position;
        if (trackIndex >= 0) {
            // playTrack sets the playlist cursor and sends a play intent to the bound service.
            playTrack(trackIndex);

            AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", PLAYLIST_DIR);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the list view.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {

        // A null view is ignored.
        if (v == null) {
            return;
        }

        final int vid = v.getId();
        // The playlist is handed to the service before the play intent, so the service starts from
        // this screen's current track, or index 0 when there is no playlist.
        if (vid == R.id.play) {
            // Play, pause and stop do nothing while no audio service is bound.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                Intent play = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                play.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", trackIndex);
                // Player type 1 matches the extra sent with the bind intent in onStart.
                play.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
                startService(play);
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", PLAYLIST_DIR);
            }
        } else if (vid == R.id.pause) {
            if (audioService != null) {
                final Intent pause = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                startService(pause);
            }
        } else if (vid == R.id.stop) {
            if (audioService != null) {
                final Intent stop = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                startService(stop);
            }
        } else if (vid == R.id.prev) {
            // While the service plays this playlist, it moves between tracks itself; otherwise
            // only the local playlist cursor moves and the rows are redrawn to show it.
            if (isPlayingThisPlaylist()) {
                final Intent prev = new Intent(audioService.getRewindAction()).setPackage(getPackageName());
                startService(prev);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // No service playback and no playlist: the user is told there is nothing to move
                // through.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (vid == R.id.next) {
            if (isPlayingThisPlaylist()) {
                final Intent next = new Intent(audioService.getSkipAction()).setPackage(getPackageName());
                startService(next);
            } else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (vid == R.id.indicator_shuffle_box) {
            final ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                // TODO Turn shuffle ON
            } else {
                // TODO Turn shuffle OFF
            }
        } else if (vid == R.id.indicator_repeat_box) {
            final RepeatMode repeatMode = getRepeatMode();
            final String status;
            // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing the
            // new mode in a toast.
            switch (repeatMode) {
                case OFF: {
                    status = "Repeating current song.";
                    setRepeatMode(RepeatMode.ONE_TRACK, status);
                    break;
                }
                case ONE_TRACK: {
                    status = "Repeating all songs.";
                    setRepeatMode(RepeatMode.ALL_TRACKS, status);
                    break;
                }
                case ALL_TRACKS: {
                    status = "Repeat is off.";
                    setRepeatMode(RepeatMode.OFF, status);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id is the row position stored by onCreateContextMenu; an id of -1 goes to the
        // superclass untouched.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Same mapping as onCreateContextMenu, so the index refers to the row that was
        // long-pressed.
        final int trackIndex = positionOffset + position;
        boolean retValue = true;
        // The group id selects the action; unknown groups fall to the superclass in the default
        // case.
        switch (item.getGroupId()) {
            case 1: {
                if (ringtoneAllowed) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String nowPlaying = buildNowPlayingText(audioItem);
                            // An item with no title and no uri describes itself as empty, so the
                            // share text falls back to the listening_to string plus the screen
                            // title.
                            if (nowPlaying.length() == 0) {
                                String title = ActionBarHelper.getActivityTitle(this, activityIndex);
                                nowPlaying = getString(R.string.listening_to) + " " + title;
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            case 6: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        TrackType trackType = selectedItem.getTrackType();
                        if (trackType.isLiveStream()) {
                            // Streams get the same track info dialog.
                        }
                        pendingTrackItem = selectedItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog branch starts the
                        // info fetch for pendingTrackItem.
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Only downloadable, non-stream tracks are cached. The bound cache service is
                    // called directly; without it a DOWNLOAD intent carries the uri and AUTOPLAY
                    // true to the cache service.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                            intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", PLAYLIST_DIR);
                    }
                }
                break;
            }
            // Same as group 11 except that it passes false where 11 passes true, matching AUTOPLAY
            // false in the intent path.
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                            intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the selected track.
            case 14: {
                playTrack(trackIndex);
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", PLAYLIST_DIR);
                break;
            }
            case 15: {
                playTrack(trackIndex);
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", PLAYLIST_DIR);
                break;
            }
            // Pause acts only when the service holds a matching playlist and the chosen row is its
            // current track; auto-advance is switched off before the pause intent is sent.
            case 16: {
                boolean match = false;
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    match = true;
                }
                if (match) {
                    // The service is playing this track of this playlist
                    audioService.applyPlaylist();
                    audioService.setAutoAdvance(false);
                    startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
                }
                break;
            }
            // Same checks as group 16, but sends the stop intent.
            case 17: {
                boolean match = false;
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    match = true;
                }
                if (match) {
                    // The service is playing this track of this playlist
                    audioService.applyPlaylist();
                    audioService.setAutoAdvance(false);
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                }
                break;
            }
            // Resets the track's stored playback position to 0 in the cache service. If the track
            // is the one playing, playback is cancelled first and rows are redrawn even without
            // the cache service; otherwise a redraw needs the cache service.
            case 18: {
                boolean match = false;
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)) {
                        // The service is playing this track of this playlist
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        audioService.cancelPlayback();
                        match = true;
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getItemKey(trackIndex), 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getItemKey(trackIndex), 0);
                            match = true;
                        }
                    }
                    if (match) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                break;
            }
            // Deletes the cached copy, directly through the bound service or with a DELETE intent
            // carrying the uri.
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        } else {
                            Intent delete = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
                            delete.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
                            startService(delete);
                        }
                    }
                }
                break;
            }
            default: {
                // Unknown groups report whatever the superclass returns; every handled group
                // returns true.
                retValue = super.onContextItemSelected(item);
                break;
            }
        }
        return retValue;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            // Dialog ids: 0 about, 2 track info, 3 progress while info is fetched. Each is created
            // once here and filled each time in onPrepareDialog.
            case 0: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 2: {
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its text fields and scroll view.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok,
                                new DialogClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            }
            case 3: {
                // Indeterminate, because the fetch reports no progress; cancelling it goes to
                // TrackInfoCancelListener.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new TrackInfoCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);

        if (shareMenuEnabled) {
            // findItem returns null when the inflated menu has no share item, and then the
            // provider setup is skipped.
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Set file with share history to the provider and set the share intent.
                ShareActionProvider actionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                // The provider keeps its share history in this file name; the intent is built now
                // from the current playback state.
                actionProvider.setShareHistoryFileName("share_history.xml");
                Intent intent = buildShareIntent();
                actionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateOptionsMenus(inflater, menu);

        // The refresh item exists only for expandable playlists; a spinner requested before the
        // menu existed is shown now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback when the activity goes away for good; configRetained keeps music running
        // across recreation.
        if (audioService != null && !configRetained) {
            if (audioService.isPlaying()) {
                startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
            }
        }

        // An info fetch that is still running is cancelled and forgotten.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        // Drops the background drawables so the image view no longer holds them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch(item.getItemId()) {
            case R.id.stop: {
                consumed = true;
                if (audioService != null) {
                    final Intent stop = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(stop);
                }
                break;
            }
            // The scroll position is saved first, so the list returns to it when the expanded
            // playlist arrives through the receiver.
            case R.id.refresh: {
                consumed = true;
                saveListPosition();
                expandPlaylist();
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", PLAYLIST_DIR);
                AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
                break;
            }
            case R.id.share: {
                consumed = true;
                // Builds the intent at tap time, so it reflects what is playing now.
                startActivity(buildShareIntent());
                break;
            }
            case R.id.shuffle_mode_on: {
                // TODO Turn shuffle ON
                break;
            }
            case R.id.shuffle_mode_off: {
                // TODO Turn shuffle OFF
                break;
            }
            // Repeat items are consumed only when a playlist exists; otherwise they pass on to
            // ActionBarHelper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            // This item always answers with the no_current_track_available toast.
            case R.id.goto_current_track: {
                consumed = true;
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                break;
            }
        }
        // Items not consumed above are offered to ActionBarHelper first, then the superclass.
        if (!consumed) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                consumed = true;
            } else {
                consumed = super.onOptionsItemSelected(item);
            }
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The scroll position is saved on every pause, and isChangingConfigurations tells onStop
        // and onDestroy whether this is only a recreation.
        saveListPosition();
        configRetained = isChangingConfigurations();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs every time dialog 2 is shown; fields are filled only while showingTrackInfo is set
        // and the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows the no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, rule line and text only when its value is
                // non-empty; otherwise all three are hidden so no blank section remains.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll position is restored by a posted runnable, which runs after
                        // the current layout pass.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // This runnable fixes the scroll position if the view has this dialog and then
                            // is rotated.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch: live streams use UrlInfoTask, assets are opened from the
            // app's assets for MetadataLoadTask, and other tracks use StreamInfoTask; each is
            // stored in pendingInfoTask.
            final AudioItem selectedItem = pendingTrackItem;
            if (selectedItem != null) {
                TrackType trackType = selectedItem.getTrackType();
                if (trackType.isLiveStream()) {
                    pendingTrackItem = selectedItem;
                    final StreamInfoListener callback = new TrackInfoStreamCallback(this, selectedItem);
                    final UrlInfoTask task = new UrlInfoTask(callback);
                    pendingInfoTask = task;
                    task.execute(selectedItem.getUri());
                } else {
                    pendingTrackItem = selectedItem;
                    final MetadataListener2 callback = new TrackMetadataCallback(this, selectedItem);
                    if (selectedItem.isAsset()) {
                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingInfoTask = task;
                        AssetFileDescriptor afd = null;
                        try {
                            String url = selectedItem.getUri();
                            // Asset paths get the playlist folder as prefix: folder music and uri
                            // a.mp3 open music/a.mp3; a null or empty folder leaves the uri as is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            afd = getAssets().openFd(url);
                            task.execute(afd);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            pendingInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(
                                        new TrackInfoErrorRunnable2(this, selectedItem));
                            }
                        }
                    } else {
                        final StreamInfoTask task = new StreamInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(selectedItem.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to fetch; a toast is posted and the
                // failure is logged to analytics.
                if (handler != null) {
                    handler.post(
                            new UnavailableInfoToast(this));
                }
                AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // The about dialog gets its analytics notice refreshed each time it is shown.
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retValue = true;

        // Checks the submenu item that matches the current repeat mode; OFF keeps repeat_mode_off.
        final int noRepeatMenuId = R.id.repeat_mode_off;
        int initialRepeatMenuId = noRepeatMenuId;
        final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

        if (repeatModeItem != null) {
            final SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        break;
                    }
                    case ONE_TRACK: {
                        initialRepeatMenuId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        initialRepeatMenuId = R.id.repeat_mode_all;
                        break;
                    }
                }
                // findItem can return null if the submenu lacks that id, and then nothing is
                // checked.
                MenuItem item2check = repeatModeMenu.findItem(initialRepeatMenuId);
                if (item2check != null) {
                    item2check.setChecked(true);
                }
            }
        }

        retValue = super.onPrepareOptionsMenu(menu);
        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the activity as being recreated; onDestroy reads this flag to leave playback
        // running.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is saved here and read back in onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);

        // A fetch in progress is parcelled so onCreate knows track info was active.
        if (pendingTrackItem != null) {
            outState.putParcelable(KEY_ACTIVITY_GETTING_TRACK_INFO, pendingTrackItem);
        }

        outState.putBoolean(KEY_ACTIVITY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The description scroll offset is captured only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();

                outState.putInt(KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
        outState.putBoolean(KEY_REFRESH_NEEDED, refreshNeeded);
        outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);

        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        final ActionBar actionBar = getSupportActionBar();
        // Highlights this screen in the action bar navigation each time it starts.
        ActionBarHelper.selectNavigationItem(actionBar, activityIndex);

        // Read player preference
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Binding uses the same start action and player type 1 as the play button, and
        // bindRequested blocks a second bind until onStop resets it.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Bind to the audio service
            final Intent intent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService returns false when no service matches; the flag then stays false and
            // onStop skips unbindService.
            cacheServiceBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created only after onStop has cleared them, so each is registered once per
        // start.
        if (audioServiceReceiver == null) {
            final IntentFilter audioServiceFilter =
                    new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
            // Android matches a broadcast when every category it carries is in the filter, so
            // adding DEFAULT here still lets broadcasts without categories through.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio21056$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter setRingtoneFilter =
                    new IntentFilter("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio21056$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio21056$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        if (cacheReceiver == null) {
            final IntentFilter cacheFilter =
                    new IntentFilter("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has only the default constructor, so the activity is assigned to its
            // field afterwards.
            cacheReceiver = new Audio21056$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }

        AnalyticsHelper.startTrackingView(this, "Soundboard");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Same rule as onDestroy: playback stops when leaving, except during recreation.
        if (audioService != null && !configRetained) {
            if (audioService.isPlaying()) {
                startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
            }
        }

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio21056_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinds even a request that has not connected yet; both flags are reset so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        // Each receiver is unregistered and nulled so onStart registers a fresh one.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // setStatusText finds the title view again on its next call.
        titleView = null;
        seekBar = null;

        // Clears both the visible spinner and any pending spinner request.
        hideProgress();

        AnalyticsHelper.stopTracking(this);
    }

    /**
     * Builds listening_to, the title, an optional bracket of artist, album and year joined by
     * commas, and the uri when the item asks for it. Example: title Song, artist A, no album, year
     * 1999 gives listening_to + " Song (A, 1999)". Without a title only the uri is appended, and
     * with neither the result is empty, so callers can fall back.
     */
    private String buildNowPlayingText(final AudioItem currentItem) {
        final String nowPlayingText;
        if (currentItem != null) {
            String titleText = getString(R.string.listening_to);
            String text = currentItem.getTitle();
            if (text != null && text.length() > 0) {
                titleText += " " + text;
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The bracket is added only when at least one of artist, album or year is
                // non-empty, and it holds only the parts present.
                if (haveArtist || haveAlbum || haveYear) {
                    titleText += " (";
                    if (haveArtist) {
                        titleText += artist;
                        if (haveAlbum) {
                            titleText += ", " + album;
                        }
                        if (haveYear) {
                            titleText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        titleText += album;
                        if (haveYear) {
                            titleText += ", " + year;
                        }
                    } else if (haveYear) {
                        titleText += year;
                    }
                    titleText += ")";
                }

                if (currentItem.shouldShowUri()) {
                    // Append the track's URL
                    String url = currentItem.getUri();
                    if (titleText.length() > 0) {
                        titleText += " ";
                    }
                    titleText += url;
                }
            } else {
                String url = currentItem.getUri();
                if (url != null && url.length() > 0) {
                    titleText += " " + currentItem.getUri();
                } else {
                    titleText = "";
                }
            }
            nowPlayingText = titleText;
        } else {
            nowPlayingText = "";
        }
        return nowPlayingText;
    }

    private void setAsRingtone(final int trackIndex, final int ringtoneType) {
        // Requires mounted external storage; otherwise the toast names the ringtone type that
        // could not be set.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // Live streams cannot be set; the toast names the type through
                    // ringtoneTypeName.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The service receives the item, the playlist folder and the
                        // RingtoneManager type; its outcome is broadcast to SetRingtoneReceiver.
                        final Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        setRingtone.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the list to the current playlist, creating a PlaylistAdapter on the first call and
     * reusing it afterwards, then scrolls to the listIndex and listTop saved by saveListPosition,
     * or 0 and 0 when none are saved.
     */
    void restoreListPosition(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio21056));
            } else {
                // The cast holds because this method is where the list adapter is set, and it is
                // always a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final int listIndex;
            final int listTop;

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                listIndex = prefs.getInt("listIndex", 0);
                listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores it so getRepeatMode returns it
     * later, and shows the message in one reused toast, so quick taps replace the text instead of
     * stacking toasts.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences settingsPrefs = getSharedPreferences(KEY_SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settingsPrefs != null) {
            final SharedPreferences.Editor editor = settingsPrefs.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT_MODE, repeatMode.name());
                // commit writes synchronously, so the next getRepeatMode call already sees the new
                // value.
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    /**
     * The text is stored before the view is updated, so it is saved with the instance state even
     * when no title view is found.
     */
    void setStatusText(final String statusText) {
        this.statusText = statusText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    // True when the cache service already holds a local copy of the given url.
    boolean isCached(final String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    // Static setters for helper classes.
    static AudioItem clearPendingInfoItem(final Audio21056 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(final Audio21056 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearInfoTask(final Audio21056 activity) {
        activity.pendingInfoTask = null;
        return null;
    }

    // The debug flag handed to the service at bind time; always false.
    static boolean isDebugEnabled() {
        return false;
    }

    // No-op hook run when there is no seek bar; always false.
    static boolean refreshPlaybackState() {
        return false;
    }

    // Shows the position text, finding the time view on first use as the service receiver does.
    static void updateTimeText(final Audio21056 activity, final String text) {
        if (activity.timeCurrentView == null) {
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setText(text);
        }
    }

    // Runs the track status refresh over this playlist, cancelling one that is still running.
    final void syncCache() {
        // Only one refresh runs at a time: a previous task is cancelled before a new one replaces
        // it.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new TrackStatusRefreshTask();
        refreshTask.activity = this;
        refreshTask.execute();
    }

    // Hands the playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(final Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            // With no service playlist the loaded one is handed over directly; otherwise it must
            // match the service's.
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.equals(playlist)) {
                    // A service playlist that does not match is left playing: the method returns
                    // before setPlaylist.
                    if (!servicePlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it still points at the item being
                    // played; otherwise the playing item is looked up in the loaded list, first as
                    // an item, then by uri. Example: service index 4 but the playing item sits at
                    // loaded index 2, so the loaded cursor becomes 2.
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    if (serviceIndex == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(serviceIndex),
                            audioService.getCurrentItem())) {
                        final AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            serviceIndex = loadedPlaylist.indexOf(audioItem);
                            if (serviceIndex == -1) {
                                serviceIndex = loadedPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // An index of -1, or any other invalid value, leaves the loaded playlist's
                    // cursor unchanged.
                    if (loadedPlaylist.isValidIndex(serviceIndex)) {
                        loadedPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                // Copies the service's player type into the loaded playlist.
                loadedPlaylist.setPlayerType(audioService.getPlayerType());
            }
            // Reached when the service had no playlist or a matching one.
            audioService.setPlaylist(loadedPlaylist);
            audioService.applyPlaylist();
        }
    }

    private void playTrack(int playIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }
        // Precondition: the list adapter is set, which restoreListPosition ensures; the row item
        // here only confirms the track exists.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(playIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                // Auto-advance is turned off before the play intent names the chosen track index.
                audioService.setAutoAdvance(false);
                Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", playIndex);
                startService(intent);
                // Cleared so setStatusText finds the title view again on its next call.
                titleView = null;
                // If the service is not bound yet, the play intent is also used to bind, and
                // bindRequested is set so onStart does not bind again.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws, and the callers in
     * this class pass only those three.
     */
    private String ringtoneTypeName(final int ringtoneType) {
        final String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return name;
    }

    /**
     * Asks the playlist manager to write the current playlist to the expanded-playlist file.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent(
                "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.action.SAVE", null,
                Audio21056.this, Audio21056_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                PLAYLIST_EXPANDED_FILENAME);
        saveIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
        startService(saveIntent);
    }

    /**
     * If the refresh item does not exist yet, the request is only remembered; onCreateOptionsMenu
     * replays it.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Safe to call with no menu item; the pending request is cleared either way.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * While the service plays, its now-playing text is used unless it is empty or equals no_track,
     * with the uri added when the item asks for it. Otherwise the playlist's current item is
     * described. An empty result falls back to listening_to plus the screen title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.isPlaying()) {
            final String trackText = audioService.getNowPlayingText();
            if (trackText != null && trackText.length() > 0
                    && !trackText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to) + " " + trackText;
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.shouldShowUri()) {
                    // Append the track's URL
                    final String url = currentItem.getUri();
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += url;
                }
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (nowPlaying.length() == 0) {
            String title = ActionBarHelper.getActivityTitle(this, activityIndex);
            nowPlaying = getString(R.string.listening_to) + " " + title;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
    }

    final RepeatMode getRepeatMode() {
        // First try shared preference in case user specified a repeat mode
        // manually from options menu.
        RepeatMode repeatMode = null;
        // The stored preference wins and defaults to OFF when nothing is stored; valueOf throws if
        // the stored name matches no RepeatMode. Playlist and service are consulted only when no
        // preferences object is returned.
        final SharedPreferences settingsPrefs = getSharedPreferences(KEY_SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settingsPrefs != null) {
            final String nameValue = settingsPrefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(nameValue);
        }
        if (repeatMode == null) {
            // Next try playlist, if it exists.
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                // Finally, the audio service.
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final ShuffleMode getShuffleMode() {
        // Always returns SEQUENTIAL: the starting value is non-null, so the playlist and service
        // lookups are not reached.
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

    final boolean isPlayingThisPlaylist() {
        boolean playingThis = false;
        // True only when both exist and the service's playlist matches this screen's.
        if (audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist())) {
            playingThis = true;
        }
        return playingThis;
    }

    final void expandPlaylist() {
        final Intent expandIntent = new Intent(
                "com.mivorio.dev220232.app214731.Audio21056.PlaylistManager.action.EXPAND", null,
                Audio21056.this, Audio21056_PlaylistManager.class);

        // The new playlist carries only id, trigger and modes; no tracks are added here. The
        // manager fills it from the resource arrays, saves it after expanding, and the result
        // returns as PLAYLIST_EXPANDED.
        final Playlist newPlaylist = new PlaylistBuilder(this)
                .setId(PLAYLIST_DIR + "/" + PLAYLIST_FILENAME)
                .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST",
                    newPlaylist);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID",
                    PLAYLIST_FILES_ARRAY_RESID);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID",
                    PLAYLIST_TITLES_ARRAY_RESID);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    PLAYLIST_DESCRIPTIONS_ARRAY_RESID);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    PLAYLIST_TRACK_TYPES_ARRAY_RESID);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                    PLAYLIST_EXPANDED_FILENAME);
            expandIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an expansion error.
            showProgress();
        } else {
            // If the builder gives no playlist, the list is rebound to the existing playlist and
            // its saved position.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }

    private void saveListPosition() {
        // Saves the first visible row and its pixel offset: row 12 scrolled 30 px above the top
        // gives listIndex 12 and listTop -30, which setSelectionFromTop restores exactly.
        final int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is 0.
        final int top = (view == null) ? 0 : view.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                editor.commit();
            }
        }
    }

}

/*
 * Soundboard screen that lists a playlist of audio tracks, plays them through a bound audio
 * service, and offers ringtone, notification, alarm, share and info actions per track. The
 * playlist is either built here from resource arrays or, when Playlist.isExpandable says so,
 * loaded, expanded and saved by the playlist manager service, whose broadcasts the playlist
 * receiver turns back into this screen's playlist. onStart binds the audio and cache services and
 * registers four receivers. onStop stops playback unless retaining, saves, unbinds and
 * unregisters, so the two must stay paired. Track info is fetched when onPrepareDialog prepares
 * the progress dialog, reading pendingInfoItem set beforehand.
 */
package com.mivorio.dev220232.app214731;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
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

public class Audio21058 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Bound cache service, null while unbound. Each use checks it, and the download and delete
     * entries fall back to intents when it is null.
     */
    AudioCacheService audioCacheService;
    /**
     * Bound playback service, null while unbound and cleared in onDestroy. Each call site checks
     * it directly or through isPlaylistActive.
     */
    AudioService audioService;
    // Dialogs
    private final static int DIALOG_ABOUT = 0;
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds the dialog for each id and
     * onPrepareDialog fills it.
     */
    final static int DIALOG_TRACK_INFO = 2;
    final static int DIALOG_GETTING_TRACK_INFO = 3;
    // Context menu groups
    private final static int CTXMENU_RINGTONE = 1;
    /**
     * Group ids of context menu entries. Each entry's item id holds the raw list position, and
     * onContextItemSelected switches on the group.
     */
    private final static int CTXMENU_NOTIFICATION = 2;
    private final static int CTXMENU_ALARM = 3;
    private final static int CTXMENU_SHARE = 4;
    private static final int CTXMENU_INFO = 6;
    private static final int CTXMENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CTXMENU_DOWNLOAD_OFFLINE = 12;
    private static final int CTXMENU_PLAY_OFFLINE = 13;
    private static final int CTXMENU_PLAY_PAUSE = 14;
    private static final int CTXMENU_STREAM = 15;
    private static final int CTXMENU_PAUSE = 16;
    private static final int CTXMENU_STOP = 17;
    private static final int CTXMENU_REMOVE_DOWNLOAD = 18;
    private static final int CTXMENU_DELETE_OFFLINE = 19;
    /**
     * 0xffffffff means the activity index is not resolved yet. onCreate replaces it once with this
     * screen's index in the navigation list.
     */
    int activityIndex = 0xffffffff;
    /**
     * Re-read from preferences in every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * isBound and bindRequested let onStart request the audio binding only once. They also let
     * onStop unbind whenever a request was made, even if the connection never reported back.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied once.
     */
    private Parcelable listState;
    /**
     * Playlist shown in the list and handed to the audio service. It stays null while the manager
     * is still loading it.
     */
    Playlist playlist;
    AudioCache audioCache;
    /**
     * These flags decide which context menu entries are added and whether the selected ringtone,
     * share and similar actions run. All of them start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Last text put in the track title area. It is saved and restored so the text reappears after
     * recreation.
     */
    private String statusText;
    boolean cacheServiceBound;
    /**
     * Added to each list position to give the playlist index, both for the context menu and for
     * item clicks.
     */
    private int listOffset;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView backgroundImage;
    /**
     * The running track info fetch, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * True while the track info dialog is up. It is saved across recreation, and when true it
     * makes onCreate request the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The refresh action item. It stays null until onCreateOptionsMenu runs, and always null when
     * needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    private Audio21058$AudioServiceReceiver audioServiceReceiver;
    private Audio21058$SetRingtoneReceiver setRingtoneReceiver;
    private Audio21058$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio21058$AudioCacheServiceReceiver audioCacheServiceReceiver;
    boolean blinkOn = false;
    /**
     * Posts info-fetch error notices from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expansion. Such
     * playlists go through the playlist manager, and onStop saves them.
     */
    private boolean playlistExpandable;
    /**
     * One toast reused by setRepeatMode for every mode message.
     */
    private Toast toast = null;
    /**
     * Item whose info the progress dialog is fetching. It is set before showDialog, read by
     * onPrepareDialog and saved across recreation.
     */
    AudioItem pendingInfoItem;
    private TextView trackTitleView;
    /**
     * Set in onPause while a configuration change is under way, and by
     * onRetainNonConfigurationInstance. While it is true, onStop and onDestroy leave playback running.
     */
    private boolean retainingInstance;
    /**
     * Cancelled and cleared in onStop.
     */
    CacheRefreshTask refreshTask;
    /**
     * Set when the spinner was requested before the refresh item existed. onCreateOptionsMenu
     * installs the spinner once the item exists.
     */
    private boolean progressPending;
    /**
     * Whether the refresh action stays in the options menu. It becomes true when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * Values shown by onPrepareDialog for DIALOG_TRACK_INFO, where a null or empty value hides
     * that section. They are saved in onSaveInstanceState and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is saved only while the dialog is showing and restored
     * in onCreate, with 0 when absent.
     */
    int trackInfoScrollY;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    private PlaylistCallbackHolder playlistCallback = new PlaylistCallbackHolder(new VisibilityToggleRunnable(this));
    // Position update runnable to be executed by handler
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);

    /**
     * Formats a playback position for the time label through DurationFormatter.
     */
    static String formatTime(int position) {
        return DurationFormatter.format(position);
    }

    /**
     * Used by the playlist receiver after a new playlist arrives. It installs or updates the
     * adapter and scrolls back to the saved position.
     */
    static void updateList(Audio21058 activity, ListView listView) {
        activity.restoreListState(listView);
    }

    // No-op; always reports false.
    static boolean updateSeekBar() {
        return false;
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and the path the service
     * maps it to exists on disk. An empty uri returns false without asking the service.
     */
    static boolean isCached(Audio21058 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track selected when both playlists match.
    static void syncServicePlaylist(Audio21058 activity, Playlist playlist) {
        // Nothing happens while the service is unbound or no playlist is given.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // If the service already holds the screen's own playlist, carrying the index over
                // is skipped. A service playlist that is neither that playlist nor a match for the
                // given one is left in place, and the call returns without updating the service.
                if (!servicePlaylist.equals(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // Carries the service's position into the new playlist. Example: service index
                    // -1, with the current item X at position 5 of the new playlist. indexOf gives
                    // 5, or indexOfUri finds it when object lookup fails. With no current item the
                    // index is -1, which isValidIndex rejects, so the new playlist keeps its own
                    // index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The given playlist takes the service's player type whenever the service already
                // held a playlist.
                playlist.setPlayerType(activity.audioService.getPlayerType());
            }
            // This is also reached when the service held no playlist, so a fresh service simply
            // receives the given one.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.applyPlaylist();
        }
    }

    // No-op; always reports false.
    static boolean updateNowPlaying() {
        return false;
    }

    // No-op; always reports false.
    static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Clears the pending info item. The null return equals the field's new value.
     */
    static AudioItem clearPendingInfoItem(Audio21058 activity) {
        activity.pendingInfoItem = null;
        return null;
    }

    // No-op; always reports false.
    static boolean updateControlStates() {
        return false;
    }

    /**
     * Resets the info dialog's saved scroll offset to the top and returns that new value, 0.
     */
    static int resetTrackInfoScrollY(Audio21058 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Drops the reference to the info fetch task. The null return equals the field's new value.
     */
    static TrackInfoTask clearInfoTask(Audio21058 activity) {
        activity.infoTask = null;
        return null;
    }

    /**
     * Looks up the time label on first use and caches it. A layout without that view leaves the
     * text unset.
     */
    static void showCurrentTime(Audio21058 activity, String time) {
        if (activity.currentTimeView == null) {
            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(time);
        }
    }

    /**
     * Routes status and error text through setTrackTitle, which also records it in statusText.
     */
    static void showStatusText(Audio21058 activity, String text) {
        activity.setTrackTitle(text);
    }

    /**
     * Drops the audio cache reference and returns the field's new value, null.
     */
    static AudioCache clearAudioCache(Audio21058 activity) {
        activity.audioCache = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Play gives the screen's playlist to the service first, so the TRACK_INDEX extra refers
        // to that playlist. With no playlist the index sent is 0.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();

                Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
                startService(intent);
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21058");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // Prev and next go to the service only while it holds this playlist. Otherwise the
            // local cursor moves and the list redraws so the new current row shows. With no
            // playlist at all, a toast is shown.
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
        } else if (viewId == R.id.next) {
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
        } else if (viewId == R.id.indicator_shuffle_box) {
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
            } else {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // Each tap advances the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
            // OFF, with the matching message.
            RepeatMode mode = getRepeatMode();
            switch (mode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the raw list position set in onCreateContextMenu. Adding listOffset gives
        // the playlist index, so position 2 with offset 1 is item 3.
        int position = item.getItemId();
        if (position != ListView.INVALID_POSITION) {
            position += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                // Ringtone, notification and alarm entries pass the index to setRingtone with the
                // matching RingtoneManager type when their flag allows.
                case CTXMENU_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    return true;

                case CTXMENU_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;

                // Both the stream entry and the play/pause entry start the item through playTrack.
                case CTXMENU_STREAM:
                    playTrack(position);
                    AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21058");
                    return true;

                case CTXMENU_PLAY_PAUSE:
                    playTrack(position);
                    AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21058");
                    return true;

                case CTXMENU_PAUSE:
                    // Pause and stop only act when this playlist is the one the service holds and
                    // the position is its current track.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                        startService(intent);
                    }
                    return true;

                case CTXMENU_STOP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                        startService(intent);
                    }
                    return true;

                case CTXMENU_REMOVE_DOWNLOAD:
                    // Both paths reset the stored playback position to 0. For the service's
                    // current track, playback is also cancelled, and the list then redraws even
                    // when the cache service is unbound.
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.applyPlaylist();
                            audioService.setAutoAdvance(false);
                            audioService.cancelPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setPlaybackPosition(playlist.getItemKey(position), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getItemKey(position), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;

                // Only downloadable items that are not live streams qualify. When bound, the cache
                // service is called directly. Otherwise the request goes out as a DOWNLOAD intent
                // with AUTOPLAY true.
                case CTXMENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem mediaItem = playlist.getItem(position);
                        if (mediaItem != null && mediaItem.isDownloadable() && !mediaItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(mediaItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", mediaItem.getUri());
                                intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21058");
                        }
                    }
                    return true;

                // Same as download-and-play, except that the last startDownload argument and the
                // AUTOPLAY extra are false and no analytics event is sent.
                case CTXMENU_DOWNLOAD_OFFLINE:
                    if (playlist != null) {
                        AudioItem mediaItem = playlist.getItem(position);
                        if (mediaItem != null && mediaItem.isDownloadable() && !mediaItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(mediaItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                                intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", mediaItem.getUri());
                                intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;

                // Removes the cached copy through the bound service or, while unbound, through a
                // DELETE intent.
                case CTXMENU_DELETE_OFFLINE:
                    if (playlist != null) {
                        AudioItem mediaItem = playlist.getItem(position);
                        if (mediaItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(mediaItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
                                intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", mediaItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    return true;

                // Needs the bound cache service. It cancels any download of the item's uri, and
                // nothing happens while the service is unbound.
                case CTXMENU_PLAY_OFFLINE:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem mediaItem = playlist.getItem(position);
                        if (mediaItem != null) {
                            audioCacheService.cancelDownload(mediaItem.getUri());
                        }
                    }
                    return true;

                // Share text comes from describeItem. Errors only show a toast, and no activity is
                // started without an intent.
                case CTXMENU_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem mediaItem = playlist.getItem(position);
                            if (mediaItem != null) {
                                String message = describeItem(mediaItem);
                                // describeItem returns an empty string when the item has neither a
                                // title nor a uri. The screen's title is shared instead.
                                if (message.length() == 0) {
                                    String title = ActionBarHelper.getActivityTitle(this, activityIndex);
                                    message = getString(R.string.listening_to) + " " + title;
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;

                case CTXMENU_ALARM:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    return true;

                // The fetch starts in onPrepareDialog, which reads pendingInfoItem, so the item
                // must be set before showDialog.
                case CTXMENU_INFO:
                    if (playlist != null) {
                        AudioItem mediaItem = playlist.getItem(position);
                        if (mediaItem != null) {
                            mediaItem.getTrackType().isLiveStream();
                            pendingInfoItem = mediaItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        AnalyticsHelper.startTracking(this);
        // Resolves the activity index only while it is still the unresolved value.
        if (activityIndex == 0xffffffff) {
            activityIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio21058_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // True when an info fetch was in progress before recreation. Like an open info dialog, it
        // forces the maximum age below to 0.
        boolean isRestoring = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                isRestoring = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the status text also fills the title view again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the manager is not already loading, the playlist is either requested from it or built
        // right here. If it is loading, as after a configuration change, only the flags and
        // spinner are restored.
        if (!Audio21058_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio21058_track_types,
                    R.array.Audio21058_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Force a fresh load when track info is being shown or fetched.
                long maxAge = 0;
                // Otherwise the manager is given DateUtils.DAY_IN_MILLIS, 86,400,000 ms, as the
                // maximum age.
                if (!showingTrackInfo && !isRestoring) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                Intent intent = new Intent(
                        "com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.LOAD",
                        null, this, Audio21058_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                        "Audio21058_playlist.json");
                intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
                startService(intent);
            } else {
                // A playlist that is not expandable is built right here from the four resource
                // arrays with the stored modes, and the list is bound at once.
                playlist = new PlaylistBuilder(this).setId(
                        "Audio21058/playlist_214731_220232_21058").addTracks(this, R.array.Audio21058_track_files,
                        R.array.Audio21058_track_titles, R.array.Audio21058_track_descriptions,
                        R.array.Audio21058_track_types).setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                restoreListState(listView);
            }
        } else {
            // On recreation the flags read from the bundle are kept. Only a fresh start recomputes
            // them while a load is under way.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio21058_track_types,
                        R.array.Audio21058_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner again if an expansion is still running. progressPending holds that
            // request until the menu exists.
            if (Audio21058_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdDisplay.showAd(this, contentLayout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The items below carry the raw position, not this index value. onContextItemSelected
        // adds listOffset itself.
        int index = info.position + listOffset;
        // Entries are added only for a valid index, so a row outside the playlist gets no menu
        // items.
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem mediaItem = playlist.getItem(index);
                if (mediaItem != null) {
                    menu.setHeaderTitle(mediaItem.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    menu.add(CTXMENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CTXMENU_NOTIFICATION, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CTXMENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CTXMENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener(this));
                dialog = builder.create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress shown while the fetch started in onPrepareDialog runs.
                // Cancelling it goes to CancelTaskListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        // The share provider gets an intent built from the state at menu creation. The share
        // option item builds a fresh intent on each selection.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider sap = (ShareActionProvider) menuItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                sap.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateOptionsMenus(inflater, menu);
        // The refresh item is kept only when it is needed. If progress was requested before the
        // item existed, the spinner is installed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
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

        // Same check as onStop: playback stops when the screen goes away for good, but not across
        // a configuration change.
        if (audioService != null && !retainingInstance && audioService.isPlaying()) {
            Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
            startService(intent);
        }

        // An info fetch that is still running is cancelled with interruption allowed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // These are cleared only after the stop request above, which still needs the service.
        pendingInfoItem = null;
        audioService = null;

        // Dereference the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int listPosition, long id) {
        int index = listPosition + listOffset;
        // Negative indexes are ignored, but the click still reaches the superclass.
        if (index >= 0) {
            playTrack(index);
            AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21058");
        }
        super.onListItemClick(listView, v, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // handled starts true. Cases that set it false let ActionBarHelper and then the superclass
        // try the item.
        boolean handled = true;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                // The scroll position is saved first, because the rebuilt list restores it through
                // restoreListState.
                saveListPosition();
                expandPlaylist();
                AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", "Audio21058");
                AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }

            // Repeat items need a playlist. Without one, the item is passed on instead.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG)
                        .show();
                break;

            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll position is saved on every pause so restoreListState can return to it.
        saveListPosition();
        // Set on every pause, since onStop comes before onRetainNonConfigurationInstance.
        retainingInstance = isChangingConfigurations();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The info dialog is refilled each time it is shown, because onCreateDialog builds each
        // dialog id only once.
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled until info has been loaded and the view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                // Title
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the no_title text, while the sections below are hidden
                    // instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.no_title));
                    }
                }
                // Artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, rule line and text share one visibility: all VISIBLE for
                // a non-empty value and all GONE otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                // Year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                // Shoutcast
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                // Description
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scroll after layout has been done.
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch for the pending item. Live streams are queried by uri, assets are
            // read through an asset file descriptor, and other items are read from their uri.
            AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingInfoItem = item;
                    // Get the track info from the remote source
                    TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);
                    UrlInfoTask remoteInfoTask = new UrlInfoTask(infoCallback);
                    // infoTask is set before execute so onDestroy can cancel the fetch.
                    infoTask = remoteInfoTask;
                    remoteInfoTask.execute(item.getUri());
                } else {
                    pendingInfoItem = item;
                    // Get the media metadata from the file
                    TrackMetadataCallback2 infoCallback = new TrackMetadataCallback2(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(infoCallback);
                        infoTask = metadataTask;
                        try {
                            // Asset paths are relative to the playlist folder. Folder "sounds"
                            // with uri "a.mp3" opens "sounds/a.mp3", and a null or empty folder
                            // opens the uri as it is.
                            String filename = item.getUri();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                filename = assetFolder + "/" + filename;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);
                            metadataTask.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new ErrorTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallback);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(item.getUri());
                    }
                }
            } else {
                // No item to fetch the info for.
                if (handler != null) {
                    // With no item, an error toast is posted and the failure is logged to
                    // analytics.
                    handler.post(new TrackInfoErrorToast(this));
                }
                AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem subMenuItem;
        SubMenu subMenu;
        // Checks the submenu entry matching getRepeatMode, so the mark always follows the stored
        // preference.
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            subMenu = subMenuItem.getSubMenu();
            int menuId = R.id.repeat_mode_off;
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                subMenuItem = subMenu.findItem(menuId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restore list view state
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore list view state
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Lets onDestroy tell a configuration change apart from leaving the screen.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // Save list view state.
        listState = getListView().onSaveInstanceState();
        // Also kept in listState, which onResume applies once and then clears.
        out.putParcelable("listState", listState);

        // Only a non-null item is written. onCreate treats its presence as an interrupted fetch.
        if (pendingInfoItem != null) {
            out.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        out.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog is up, and onCreate reads 0 when it
        // is absent.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                out.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // These keys must match the ones onCreate reads.
        out.putString("TrackInfoTitle", trackInfoTitle);
        out.putString("TrackInfoAlbum", trackInfoAlbum);
        out.putString("TrackInfoArtist", trackInfoArtist);
        out.putString("TrackInfoYear", trackInfoYear);
        out.putString("TrackInfoShoutcast", trackInfoShoutcast);
        out.putString("TrackInfoDescription", trackInfoDescription);
        out.putBoolean("StartProgressWhenActionReady", progressPending);
        out.putBoolean("NeedRefreshAction", needRefreshAction);
        out.putBoolean("PlaylistIsExpandable", playlistExpandable);
        out.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reselects this screen in the action bar navigation on every start.
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), activityIndex);

        // Re-read on each start so a changed preference applies when the screen returns.
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the audio service.
        if (!isBound) {
            // bindRequested stops a second bind before the connection reports back. onStop clears
            // both flags.
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // cacheServiceBound holds bindService's result, so a failed bind is retried on the next
        // onStart and onStop unbinds only after a success.
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create and register audio service receiver if necessary.
        if (audioServiceReceiver == null) {
            // Each receiver is created only while null. onStop unregisters and nulls each one, so
            // every start registers one fresh set.
            IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio21058$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        // Create and register ringtone set receiver
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio21058$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerAppReceiver(setRingtoneReceiver, filter);
            }
        }

        // Create and register playlist manager receiver
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio21058$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, filter);
            }
        }

        // Create and register audio cache service receiver
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver takes no constructor argument, so the activity is assigned to its
            // field instead.
            audioCacheServiceReceiver = new Audio21058$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerAppReceiver(audioCacheServiceReceiver, filter);
        }

        AnalyticsHelper.startTrackingView(this, "Soundboard");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop playback unless the activity is being recreated.
        if (audioService != null && !retainingInstance && audioService.isPlaying()) {
            Intent intent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
            startService(intent);
        }
        // Save playlist
        if (playlistExpandable && !Audio21058_PlaylistManager.isSaving(this)) {
            // Only expandable playlists are saved, and not while the manager reports a save in
            // progress.
            savePlaylist();
        }

        // Stop a pending task, if any
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinds whenever a bind was requested, even if the connection never completed.
        if (isBound || bindRequested) {
            unbindService(audioServiceConnection);
            isBound = false;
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Remove reference to now playing text view.
        trackTitleView = null;
        // Remove the reference to the seek bar.
        seekBar = null;

        // Hide the refresh progress.
        hideRefreshProgress();

        // Stop analytics session
        AnalyticsHelper.stopTracking(this);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // API 33 and later pass RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the
        // receiver. Earlier releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void setTrackTitle(String nowPlayingText) {
        // The text is stored before the view is touched, so statusText is kept even when the title
        // view is missing.
        statusText = nowPlayingText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(nowPlayingText);
        }
    }

    private void setRingtone(int position, int type) {
        // Setting a sound needs mounted external storage. The name of the sound type goes into
        // each failure toast.
        String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (playlist != null) {
    		    AudioItem mediaItem = null;
    		    // An invalid index leaves the item null, which leads to the could-not-get toast.
    		    if (playlist.isValidIndex(position)) {
    		        mediaItem = playlist.getItem(position);
    		    }
    			if (mediaItem != null) {
    			    // Live streams are rejected with a toast naming the sound type.
    			    if (mediaItem.getTrackType().isLiveStream()) {
    			        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
    			                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    			    } else {
    			        // The service receives the item, the playlist folder and the
    			        // RingtoneManager type. SetRingtoneReceiver listens for its result
    			        // actions.
    			        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM", mediaItem);
                        intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
    			    }
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG).show();
    			}
    		} else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
    	} else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The playlist's current index moves first, even while the service is unbound.
            playlist.setCurrentIndex(index);
        }
        // The adapter is asked with the same index. A null item or an unbound service sends
        // nothing further.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoAdvance(false);

            Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // If the service is not bound yet, it is bound with the play intent, and bindRequested
            // is set so onStop unbinds it.
            if (!isBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types used by setRingtone to display names. Any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it afterwards,
     * then starts the refresh spinner. PlaylistManagerReceiver installs the result and hides the
     * spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.EXPAND",
                null, this, Audio21058_PlaylistManager.class);

        // Only an empty playlist with id, modes and owner is sent. The tracks are given by the
        // resource ids passed as extras.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio21058/playlist_214731_220232_21058")
                .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (newPlaylist != null) {
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio21058_track_files);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio21058_track_titles);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio21058_track_descriptions);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio21058_track_types);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                    "Audio21058_playlist.json");
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Reads the mode stored by setRepeatMode under REPEAT_MODE, defaulting to OFF. The stored text
     * must be a RepeatMode name, because valueOf throws otherwise.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String valueId = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(valueId);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Applies the mode to the service, the playlist and the stored preference, in that order.
     * commit writes synchronously, so a getRepeatMode call right after sees the new mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // One Toast is reused, so quick successive taps replace its text instead of queueing new
        // toasts.
        if (message != null && message.length() > 0) {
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
    }

    /**
     * Returns SEQUENTIAL. onCreate, expandPlaylist and the playlist receiver apply this value to
     * each playlist they build or install.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The message is chosen in order. First comes the service's now-playing text plus its
     * shareable uri. Next, the description of the playlist's current item. Last, the screen's title.
     */
    private Intent createShareIntent() {
        // Example: while playing, with now-playing text T and a current item whose uri U should
        // show, the message is the listening_to text, T and U, joined by spaces. If T equals the
        // no_track text, the message is just U.
        String message = "";
        if (audioService != null && audioService.isPlaying()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    message = getString(R.string.listening_to) + " " + title;
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShowUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            }
        } else {
            if (playlist != null) {
                // When not playing, a playlist at index -1 has no current item, so the message
                // falls through to the screen title.
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    message = describeItem(item);
                }
            }
        }
        // Reached whenever nothing above produced text.
        if (message.length() == 0) {
            String title = ActionBarHelper.getActivityTitle(this, activityIndex);
            message = getString(R.string.listening_to) + " " + title;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    private void showRefreshProgress() {
        // With the menu item present, the spinner goes up at once and nothing stays pending.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // Save this flag so when onCreateOptionsMenu returns, the MenuItem
            // can be checked and if this flag is true, the progress action view
            // can be installed.
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        // The pending flag is cleared even with no menu item, so a later onCreateOptionsMenu does
        // not show a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls to the row and offset saved by saveListPosition, or to row 0 at offset 0 when
     * nothing is saved.
     */
    private void restoreListState(ListView listView) {
        if (listView != null) {
            if (null == getListAdapter()) {
                PlaylistAdapter adapter = new PlaylistAdapter(Audio21058.this, playlist,
                        R.layout.audio_list_row_audio21058);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int idx = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }
        }
    }

    private void saveListPosition() {
        // Records the first visible row and its top's pixel offset. For example, row 7 scrolled 20
        // pixels up is saved as 7 and -20, and restoreListState puts it back there. An empty list
        // stores offset 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                ed.commit();
            }
        }
    }

    final void savePlaylist() {
        // Sends the current playlist to the manager under the same file name that onCreate loads
        // from.
        Intent intent = new Intent(
                "com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.SAVE", null,
                this, Audio21058_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                "Audio21058_playlist.json");
        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it. The service receiver and prev/next use it to decide whether service events and commands
     * apply to this screen.
     */
    final boolean isPlaylistActive() {
        boolean playlistActive = false;
        if (audioService != null && playlist != null) {
            playlistActive = playlist.matches(audioService.getPlaylist());
        }
        return playlistActive;
    }

    /**
     * Builds share text. With title T, artist A, no album and year Y, it is the listening_to text,
     * then T (A, Y). Album B without an artist gives T (B, Y). The uri is appended when
     * shouldShowUri allows it. With no title but a uri, it is the listening_to text and the uri,
     * and with neither it is an empty string.
     */
    private String describeItem(AudioItem audioItem) {
        String describedItem = "";
        if (audioItem != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                describedItem = listeningTo + " " + title;

                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    describedItem += " (";
                    if (hasArtist) {
                        describedItem += artist;
                        if (hasAlbum) {
                            describedItem += ", " + album;
                        }
                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasAlbum) {
                        describedItem += album;
                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasYear) {
                        describedItem += year;
                    }
                    describedItem += ")";
                }

                if (audioItem.shouldShowUri()) {
                    if (describedItem.length() > 0) {
                        describedItem += " ";
                    }
                    describedItem += audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    describedItem = listeningTo + " " + audioItem.getUri();
                }
            }
        }
        return describedItem;
    }
}

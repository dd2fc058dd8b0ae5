/*
 * A list screen that plays a fixed set of audio tracks through a bound playback service and a
 * bound download-cache service. onCreate either builds the playlist at once from resource arrays
 * or asks a playlist manager service to load or expand it. The manager, the playback service and
 * the cache report back through broadcast receivers registered in onStart and dropped in onStop.
 * Taps, buttons and context menu items become start-service intents to the playback or cache
 * service, with list positions shifted by listOffset into playlist indexes. Repeat mode persists
 * in shared preferences, scroll position in the activity's preferences, and track-info dialog
 * state in the saved bundle.
 */
package com.mivorio.dev220232.app214731;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio20870 extends SherlockListActivity
   implements View.OnClickListener {
   
   /**
    * Dialog ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog
    * for each id.
    */
   private static final int DIALOG_ABOUT              = 0;
   static final int DIALOG_TRACK_INFO         = 2;
   static final int DIALOG_GETTING_TRACK_INFO = 3;
      
   /**
    * -1 until onCreate asks ActionBarHelper for this screen's index. The index drives the title
    * dropdown, the navigation selection in onStart and the fallback share text.
    */
   int activityIndex = -1;
   
   /**
    * 24 * 60 * 60 * 1000 = 86,400,000 ms. The long cast makes the product compute in long
    * arithmetic. This value is sent as the load request's max age unless track info is showing or
    * loading, in which case 0 is sent.
    */
   private static final long ONE_DAY_MILLISECONDS = (long)24 * 60 * 60 * 1000;
   
   /**
    * True when the track arrays need the playlist manager to expand them. It is restored from the
    * bundle, re-derived in onCreate, and decides whether onStop saves the playlist.
    */
   private boolean playlistExpandable;
   
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlaybackMode playbackMode = PlaybackMode.STREAM;
   
   /**
    * Set in onPause from isChangingConfigurations and in onRetainNonConfigurationInstance. When
    * true, onStop and onDestroy leave playback running because the activity is about to be
    * recreated.
    */
   private boolean configurationChanging;
   
   /**
    * List view state carried from onRestoreInstanceState to onResume, then cleared so it is
    * applied only once.
    */
   private Parcelable listState;
   
   /**
    * Keys in the activity's private preferences for the first visible row and its pixel offset.
    * saveListState writes them and restoreListState reads them back.
    */
   private static final String LIST_INDEX_KEY = "listIndex";
   private static final String LIST_TOP_KEY   = "listTop";
   
   /**
    * Created on first use by setRepeatMode and then reused, so quick repeated taps replace the
    * shown text instead of queueing several toasts.
    */
   private Toast toast = null;  
   
   /**
    * Last text given to setStatusText. It is saved in the bundle so the status line survives
    * recreation even if the view was missing.
    */
   private String statusText;
   
   /** Whether the audio service is bound. */
   boolean serviceBound = false;
   
   /** Keep track of whether we have an outstanding bindService call so we don't call
    *  bindService twice.
    */
   private boolean bindRequested = false;
   
   /**
    * Holds the result of the cache bindService call; onStop unbinds only when it is true, and
    * onStart rebinds only when it is false.
    */
   boolean cacheServiceBound;
   
   /**
    * Each flag gates both adding its context menu item and acting on it. shareMenuEnabled
    * separately decides whether the options menu keeps its share action.
    */
   private boolean ringtoneEnabled      = true;
   private boolean notificationEnabled  = true;
   private boolean alarmEnabled         = true;
   private boolean shareEnabled         = true;
   private boolean shareMenuEnabled     = true;
   
   /**
    * Content view of the track info dialog, inflated once in onCreateDialog and filled with the
    * current fields on every onPrepareDialog.
    */
   private View trackInfoView;
   
   /**
    * The refresh menu item, captured in onCreateOptionsMenu, or null when the menu has none.
    * showProgress swaps its action view for a spinner.
    */
   private MenuItem refreshItem;
   
   /**
    * Whether the options menu keeps the refresh item. It is set only for expandable playlists and
    * saved across recreation.
    */
   private boolean needRefreshAction;
   
   /**
    * Set when showProgress runs before the menu exists; onCreateOptionsMenu then starts the
    * spinner. It is saved in the bundle so a recreated activity still shows progress.
    */
   private boolean progressPending;
   
   /**
    * Read by onPrepareDialog and onSaveInstanceState. A true value restored in onCreate makes the
    * playlist load request use a max age of 0.
    */
   boolean showingTrackInfo;
   
   private TextView titleView;
   
   /**
    * Cleared in onStop. While it is null, position broadcasts call updateProgress instead of
    * moving the bar.
    */
   SeekBar seekBar;
   
   /**
    * Looked up lazily by setTimeText.
    */
   TextView timeCurrent;
   
   private ImageView backgroundImage;
   
   /**
    * Scroll offset of the track info dialog. It is captured in onSaveInstanceState, restored in
    * onCreate, and zeroed through resetTrackInfoScrollY.
    */
   int trackInfoScrollY;

   /** The playlist that contains the list of tracks for this activity. */
   Playlist playlist;
   
   /** The service that downloads and caches track files. */
   AudioCacheService audioCacheService;
   
   /** The interface to the service that plays the audio. */
   AudioService audioService;
   
   /**
    * Track info values shown by onPrepareDialog. A null or empty value hides its heading, divider
    * and text; only the title falls back to a placeholder string.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The item whose info is being fetched. A non-null value means a fetch is pending, and
    * onSaveInstanceState stores it so onCreate can tell.
    */
   AudioItem trackInfoItem;
   
   /**
    * The running info task, kept so that onDestroy can cancel it.
    */
   TrackInfoTask trackInfoTask;
   
   AudioCache audioCache;
   
   /**
    * With the default of 0, list position 3 is playlist index 3. Every handler that turns a list
    * position into a playlist index adds this value first.
    */
   private int listOffset;   // added to list positions to get playlist indexes
   
   /**
    * Posts error notices from onPrepareDialog so that they run after the dialog callback has
    * returned.
    */
   private final Handler handler = new Handler();
   
   /** The connection to the service that plays the audio. */
   private ServiceConnection serviceConnection = new Audio20870ServiceConnection(this);
   
   /** The connection to the service that downloads and caches tracks. */
   private ServiceConnection cacheConnection = new Audio20870CacheConnection(this);
   
   private Audio20870$AudioServiceReceiver   audioServiceReceiver;
   private Audio20870$SetRingtoneReceiver    ringtoneReceiver;
   private Audio20870$PlaylistManagerReceiver  playlistManagerReceiver;
   private Audio20870$AudioCacheServiceReceiver cacheReceiver;
   
   private PlaylistCallbackHolder callbackHolder = new PlaylistCallbackHolder(
         new Audio20870BlinkTask(this));
   
   PlaybackStateTask playbackStateTask;
   
   Runnable progressTask = new Audio20870ProgressTask(this);
   
   boolean blinkOn = false;
   
   static String formatTime(int position) {
      return DurationFormatter.format(position);
   }
   
   /**
    * Builds share text as the listening-to string plus the title, followed by any of artist, album
    * and year in parentheses joined by commas. For example, title T, album A, year 1999 and no
    * artist gives "<listening to> T (A, 1999)". The URI is appended when the item asks for it. An
    * item without a title falls back to its URI, and a null item or one with neither gives an
    * empty string, which callers replace with the activity title.
    */
   private String describeItem(AudioItem item) {
      String desc = "";
      
      if (item != null) {
         String listeningTo = getString(R.string.listening_to);
         String title = item.getTitle();
         if ((title != null) && (title.length() > 0)) {
            desc = listeningTo + " " + title;
            
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            
            if (hasArtist || hasAlbum || hasYear) {
               desc = desc + " (";   
               
               if (hasArtist) {
                  desc = desc + artist;
                  if (hasAlbum) {
                     desc = desc + ", " + album;
                  }
                  if (hasYear) {
                     desc = desc + ", " + year;
                  }
               } else if (hasAlbum) {
                  desc = desc + album;
                  if (hasYear) {
                     desc = desc + ", " + year;
                  }
               } else if (hasYear) {
                  desc = desc + year;
               }
               
               desc = desc + ")";
            }
            
            if (item.shouldShowUri()) {
               if (desc.length() > 0) {
                  desc += " ";
               }
               desc += item.getUri();
            }
         } else {
            String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0)) {   
               desc = listeningTo + " " + item.getUri();
            }
         }
      }
      
      return desc;
   }
   
   /**
    * Requires mounted external storage, a playlist and a valid index. Live streams are refused
    * with a toast naming the ringtone kind. Any other item goes to SetRingtoneService together
    * with the playlist folder and the RingtoneManager type. Each failure shows its own toast
    * rather than throwing.
    */
   private void setAsRingtone(int trackIndex, int ringtoneType) {
      boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
      
      if (isMounted) {
         if (playlist != null) {
            AudioItem item = null;
            
            if (playlist.isValidIndex(trackIndex)) {
               item = playlist.getItem(trackIndex);
            }
            
            if (item != null) {
               // A live stream has no fixed file that could become a ringtone, so the request is
               // refused here rather than sent to the service.
               if (item.getTrackType().isLiveStream()) {
                  String msg = getString(R.string.unable_to_set_live_stream,
                        ringtoneTypeName(ringtoneType));
                  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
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
         String msg = getString(R.string.unable_to_set_no_external_storage,
               ringtoneTypeName(ringtoneType));
         Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * A null list view skips everything, including creating the adapter. Otherwise the first call
    * creates the adapter, and later calls point the existing adapter at the current playlist. The
    * list then scrolls to the saved row and offset, defaulting to row 0 at offset 0.
    */
   void restoreListState(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio20870));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
            int listTop   = prefs.getInt(LIST_TOP_KEY, 0);
            // Uses the activity's own list view rather than the parameter, so the parameter only
            // acts as a null guard.
            getListView().setSelectionFromTop(listIndex, listTop);
         }
      }
   }
   
   /**
    * Applies the mode to the service and to the playlist, whichever exist, then stores its enum
    * name under REPEAT_MODE for getRepeatMode to read back. commit writes synchronously. The toast
    * is skipped for null or empty text; the options menu passes null because its checked item
    * shows the mode instead.
    */
   private void setRepeatMode(RepeatMode mode, String toastText) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      
      SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev220232.app214731.SoundBoardActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
         }
      }
      
      if ((toastText != null) && (toastText.length() > 0)) {
         if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
               toast = Toast.makeText(Audio20870.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
               toast.setText(toastText);
               toast.show();
            }
         }
      }
   }
   
   /**
    * The text is kept even when the view is missing, so onSaveInstanceState still has it.
    * playTrack clears titleView, which forces the lookup to run again here.
    */
   void setStatusText(String text) {
      statusText = text;
      if (titleView == null) {
         titleView = (TextView)findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(text);
      }
   }
   
   // No-op hooks used by the receivers; they always return false.
   static boolean updateProgress() {
      return false;
   }
   
   static boolean updateNowPlayingText() {
      return false;
   }
   
   static boolean isDebugEnabled() {
      return false;
   }
   
   static boolean updateButtons() {
      return false;
   }
   
   /**
    * True only when the cache service is bound, the URI is non-empty, and a file exists at the
    * path the service gives for it. Short-circuiting means getFilePath never sees a null or empty
    * URI.
    */
   boolean isTrackCached(String uri) {
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
   }
   
   /**
    * Same lazy lookup as setStatusText; the text is dropped if the layout has no such view.
    */
   void setTimeText(String text) {
      if (timeCurrent == null) {
         timeCurrent = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrent != null) {
         timeCurrent.setText(text);
      }
   }
   
   /** Static setter for helper classes. It always returns null. */
   static AudioItem clearPendingInfoItem(Audio20870 activity) {
      activity.trackInfoItem = null;
      return null;
   }
   
   /** Static setter for helper classes. It always returns 0. */
   static int resetTrackInfoScrollY(Audio20870 activity) {
      activity.trackInfoScrollY = 0;
      return 0;
   }
   
   /** Static setter for helper classes. It always returns null. */
   static TrackInfoTask clearInfoTask(Audio20870 activity) {
      activity.trackInfoTask = null;
      return null;
   }
   
   /**
    * Marks the position as current, then, when the service is bound and the adapter has an item
    * there, hands the playlist to the service, turns auto-advance off and starts the play action
    * with that track index. The adapter lookup uses the same number as the playlist index, which
    * lines up only while listOffset is 0. Without a bound service, only the current index changes.
    */
   private void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      
      AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if ((item != null) && (audioService != null)) {
         audioService.setPlaylist(playlist);
         audioService.applyPlaylist();
         audioService.setAutoAdvance(false);
         
         Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
         intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", position);
         startService(intent);
         
         // Forces the next setStatusText to look the title view up again.
         titleView = null;
         
         // The first play may come before onStart's bind has completed. bindRequested is set
         // first, so onStart will not bind a second time.
         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
         }
      }
   }
   
   /**
    * Hands the new playlist to the audio service, keeping the service's
    * current track selected when the playlists refer to the same tracks.
    */
   void syncWithService(Playlist newPlaylist) {
      if ((audioService != null) && (newPlaylist != null)) {
         Playlist current = audioService.getPlaylist();
         if (current != null) {
            Playlist.isLoggingEnabled();
            // Only a different playlist object needs its current index mapped across. When the
            // service already holds this activity's playlist, only the player type is copied.
            if (!current.equals(playlist)) {
               // A playlist that does not match the service's track list is never handed over; the
               // method returns before touching the service.
               if (!current.matches(newPlaylist)) {
                  return;
               }
               // The service playlist's index is trusted only when it points at the item the
               // service is actually playing. Otherwise the playing item is looked up in the new
               // list, first as an item and then by URI. For example, an item at old index 4 that
               // is found at new index 2 makes 2 current.
               int index = current.getCurrentIndex();
               if ((index == -1) ||
                     !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or one out of range leaves the new playlist's current index
               // unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Copies the service's player type onto the new playlist before it replaces the
            // service's one.
            newPlaylist.setPlayerType(audioService.getPlayerType());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.applyPlaylist();
      }
   }
   
   /**
    * Maps the three RingtoneManager types to display names for toasts. Any other value throws
    * IllegalArgumentException, so callers may pass only these three.
    */
   private String ringtoneTypeName(int type) {
      String name = null;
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
    * Sends an EXPAND request to the playlist manager. It carries an empty playlist with this
    * screen's id, current modes and owner, the four resource arrays to expand from, the file to
    * save to, and a flag to save once expanded. The spinner starts here, and the manager
    * receiver's expanded and expansion-error branches hide it. If the builder returns null, a
    * toast appears and the list is rebuilt from the existing playlist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent(
            "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.EXPAND",
            null, this, Audio20870_PlaylistManager.class);
      
      Playlist newPlaylist = new PlaylistBuilder(this)
         .setId("Audio20870/playlist_214731_220232_20870")
         .setTrigger(PlaylistTrigger.MANUAL)
         .setShuffleMode(getShuffleMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if (newPlaylist != null) {
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", newPlaylist);
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio20870_track_files);
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio20870_track_titles);
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio20870_track_descriptions);
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio20870_track_types);
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
               "Audio20870_playlist.json");
         intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         
         showProgress();
      } else {
         Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
         restoreListState(getListView());
      }
   }
   
   /**
    * Reads the stored enum name and defaults to "OFF" when none is saved; for example, after
    * setRepeatMode(ALL_TRACKS) this returns ALL_TRACKS. valueOf throws IllegalArgumentException if
    * the stored text is not a RepeatMode name. The playlist, service and OFF fallbacks run only
    * when the preferences object is null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      
      SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev220232.app214731.SoundBoardActivity", MODE_PRIVATE);
      if (prefs != null) {
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
               RepeatMode.OFF.name()));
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
    * Callers always get SEQUENTIAL here, so playlists built or loaded by this screen start in
    * sequential order.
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
    * Records the first visible row and the pixel top of its view. For example, row 7 scrolled up
    * 20 px stores 7 and -20, and an empty list stores 0 as the top. restoreListState replays these
    * values through setSelectionFromTop.
    */
   private void saveListState() {
      int listIndex = getListView().getFirstVisiblePosition();
      View listRow = getListView().getChildAt(0);
      int listTop = (listRow == null ? 0 : listRow.getTop());
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putInt(LIST_INDEX_KEY, listIndex);
            edit.putInt(LIST_TOP_KEY, listTop);
            edit.commit();
         }
      }
   }
   
   /**
    * True only when a service is bound and its playlist matches this screen's. The transport
    * buttons and receivers use it to choose between commanding the service and just moving the
    * local selection.
    */
   final boolean isPlayingPlaylist() {
      return ((audioService != null) &&
           (playlist != null) && 
           playlist.matches(audioService.getPlaylist()));
   }
   
   /**
    * While the service is playing, shares its now-playing text, unless that text is empty or is
    * the no-track string, plus the item's URI when the item asks for it. Otherwise it describes
    * the playlist's current item.
    */
   private Intent buildShareIntent() {
      String info = "";
      
      if ((audioService != null) && 
           audioService.isPlaying()) {
         String shortDesc = audioService.getNowPlayingText();
         if ((shortDesc != null) && (shortDesc.length() > 0) && 
               !shortDesc.equals(getString(R.string.no_track))) {
            shortDesc = getString(R.string.listening_to) + " " + shortDesc;
            info = shortDesc;
         }
         
         AudioItem item = audioService.getCurrentItem();
         if ((item != null) && item.shouldShowUri()) {
            if (info.length() > 0) {
               info = info + " ";
            }
            info = info + item.getUri();
         }
      } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
         info = describeItem(playlist.getCurrentItem());
      }
      
      // Fallback ensures the shared text is never empty: the listening-to string plus this
      // screen's title.
      if (info.length() == 0) {
         String activityTitle = ActionBarHelper.getActivityTitle(this, activityIndex);
         info = getString(R.string.listening_to) + " " + activityTitle;
      }
      
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, info);
      return shareIntent;
   }
   
   /**
    * The spinner needs the refresh menu item. If the menu is not built yet, progressPending defers
    * the spinner until onCreateOptionsMenu.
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
    * Also clears progressPending, so a spinner requested before the menu existed is not started
    * later.
    */
   final void hideProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      progressPending = false;
   }
   
   /**
    * Asks the playlist manager to write the current playlist to the same file that the LOAD and
    * EXPAND requests use.
    */
   final void savePlaylist() {
      Intent intent = new Intent(
            "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.SAVE",
            null, this, Audio20870_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
            "Audio20870_playlist.json");
      intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
      startService(intent);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   /**
    * Routes the on-screen transport controls. Play always commands the service. Previous and next
    * command it only when it is playing this playlist, and otherwise just move the local
    * selection.
    */
   @Override
   public void onClick(View clickedView) {
      if (clickedView != null) {
         int clickedId = clickedView.getId();
         
         // The playlist is handed over first so that the index in the play intent refers to it;
         // index 0 is sent when there is no playlist. Player type 1 matches the value used when
         // binding in onStart.
         if (clickedId == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.applyPlaylist();
               
               Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
               intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX",
                     (playlist != null ? playlist.getCurrentIndex() : 0));
               intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
               startService(intent);
               
               AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20870");
            }
         } else if (clickedId == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
            }
         } else if (clickedId == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
            }
         } else if (clickedId == R.id.prev) {
            // When the service is playing this playlist, rewind within it. Otherwise move the
            // local selection back and redraw the list without starting playback.
            boolean playingTrack = isPlayingPlaylist();
            if (playingTrack) {
               startService(new Intent(audioService.getRewindAction()).setPackage(getPackageName()));
            } else {
               if (playlist != null) {
                  playlist.moveToPrevious();
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (clickedId == R.id.next) {
            // Same split as the previous button, using the skip action or a manual advance.
            boolean playingTrack = isPlayingPlaylist();
            if (playingTrack) {
               startService(new Intent(audioService.getSkipAction()).setPackage(getPackageName()));
            } else {
               if (playlist != null) {
                  playlist.moveToNext(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (clickedId == R.id.indicator_shuffle_box) {
            ShuffleMode currentShuffleMode = getShuffleMode();
            ShuffleMode newMode = ((currentShuffleMode == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
         } else if (clickedId == R.id.indicator_repeat_box) {
            // Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, saving the mode and
            // showing a toast for the new one.
            RepeatMode currentMode = getRepeatMode();
            switch (currentMode) {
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
      
      boolean handled = true;
      
      // The item id holds the list position the context menu was shown for;
      // -1 means there is no such position.
      int trackIndex = item.getItemId();
      
      // List position -1 goes straight to the superclass. Any other position is shifted into a
      // playlist index, and the group id then selects the action; groups 1 to 4 are the ones
      // onCreateContextMenu adds.
      if (trackIndex != -1) {
         trackIndex += listOffset;
         
         switch (item.getGroupId()) {
            // Each ringtone action checks its flag again before calling setAsRingtone with the
            // matching RingtoneManager type.
            case 1:
               if (ringtoneEnabled) {
                  setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;
               
            case 2:
               if (notificationEnabled) {
                  setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
               
            case 3:
               if (alarmEnabled) {
                  setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
               }
               break;
               
            // Shares the chosen track rather than the playing one. An empty description falls back
            // to the activity title, as in buildShareIntent.
            case 4:
               if (shareEnabled) {
                  Intent shareIntent = null;
                  
                  if (playlist != null) {
                     AudioItem currentItem = playlist.getItem(trackIndex);
                     if (currentItem != null) {
                        String track = describeItem(currentItem);
                        
                        if (track.length() == 0) {
                           String activityTitle = ActionBarHelper.getActivityTitle(this, activityIndex);
                           track = getString(R.string.listening_to) + " " + activityTitle;
                        }
                        
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, track);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_attached_playlist,
                           Toast.LENGTH_LONG).show();
                  }
                  
                  if (shareIntent != null) {
                     startActivity(shareIntent);
                  }
               }
               break;
               
            // The item must be stored before showDialog, because onPrepareDialog starts the info
            // task for whatever trackInfoItem holds.
            case 6:      
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if (audioItem != null) {
                     audioItem.getTrackType().isLiveStream();
                     trackInfoItem = audioItem;
                     showDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
               break;
               
            // Only downloadable items that are not live streams are fetched. A bound cache service
            // is called directly; otherwise a DOWNLOAD intent goes out, with AUTOPLAY true here
            // and false in group 12.
            case 11:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.startDownload(audioItem.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
                        intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                     
                     AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20870");
                  }
               }
               break;
               
            // Same download as group 11, but without autoplay and without an analytics event.
            case 12:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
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
               
            // Cancelling needs the bound cache service; when it is unbound, nothing happens.
            case 13:
               if ((playlist != null) && (audioCacheService != null)) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
               
            // Groups 14 and 15 both start the track the same way a list tap does.
            case 14:
               playTrack(trackIndex);
               AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20870");
               break;
               
            case 15:
               playTrack(trackIndex);
               AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20870");
               break;
               
            // Pausing applies only when the service is playing this playlist and the chosen track
            // is its current one. isPlayingPlaylist guarantees playlist is non-null before
            // isCurrentIndex is called.
            case 16:
               if (audioService != null) {
                  boolean playingTrack = isPlayingPlaylist() &&
                    playlist.isCurrentIndex(trackIndex);
                  if (playingTrack) {
                     audioService.applyPlaylist();
                     audioService.setAutoAdvance(false);
                     
                     startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
                  }
               }
               break;
               
            // Same check as pause, but sends the stop action.
            case 17:
               if (audioService != null) {
                  boolean playingTrack = isPlayingPlaylist() &&
                        playlist.isCurrentIndex(trackIndex);
                  if (playingTrack) {
                     audioService.applyPlaylist();
                     audioService.setAutoAdvance(false);
                     
                     startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
                  }
               }
               break;

            // Resets the track's saved playback position to 0 under its item key. For the current
            // track, playback is cancelled first. The list is redrawn only when something changed,
            // meaning the current track was stopped or the cache service was available.
            case 18:
               if ((audioService != null) && (playlist != null)) {
                  boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex);
                  boolean changed = false;
                  if (isCurrentTrack) {
                     audioService.applyPlaylist();
                     audioService.setAutoAdvance(false);
                     audioService.cancelPlayback();
                     if (audioCacheService != null) {
                        String uri = playlist.getItemKey(trackIndex);
                        audioCacheService.setPlaybackPosition(uri, 0);
                     }
                     changed = true;
                  } else {
                     if (audioCacheService != null) {
                        String uri = playlist.getItemKey(trackIndex);
                        audioCacheService.setPlaybackPosition(uri, 0);
                        changed = true;
                     }
                  }
                  
                  if (changed) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
               
            // Deletes the cached file through the bound cache service, or with a DELETE intent
            // when the service is unbound.
            case 19:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if (audioItem != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteCached(audioItem.getUri());
                     } else {
                        Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
                        intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            
            // Unknown groups go to the superclass, whose answer becomes the result.
            default:
               handled = super.onContextItemSelected(item);
               break;
         }  // switch (item.getGroupId())
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.audio_list);
      
      AnalyticsHelper.startTracking(this);
      
      // Kept when it is already set, so the index is looked up only once per instance.
      if (activityIndex == -1) {
         activityIndex = ActionBarHelper.getActivityIndex(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.configureHomeButton(actionBar, false);
         ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);
      
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         backgroundImage.setImageResource(R.drawable.audio20870_background_image);
      }
      
      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null) {
         // 0x7F333333 is dark grey with alpha 0x7F (127 of 255), so the layer over the background
         // image is about half transparent.
         backgroundFrosting.setBackgroundColor(0x7F333333);
      }
      
      // A pending fetch or a visible info dialog counts as loading track info, which makes the
      // load request below pass a max age of 0 instead of one day.
      boolean justLoadingTrackInfo = false;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (trackInfoItem != null) {
            justLoadingTrackInfo = true;
         } else {
            justLoadingTrackInfo = showingTrackInfo;
         }
         
         trackInfoTitle       = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum       = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist      = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear        = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast    = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY     = savedInstanceState.getInt("TrackInfoScrollY", 0);
         
         // Restored through setStatusText so the view shows the text again.
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setStatusText(statusText);
         }
         
         // Restores whether a spinner is owed once the refresh item exists.
         progressPending =
            savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      // When the manager is idle for this screen, choose how to get the playlist. Expandable track
      // lists are loaded by the manager from Audio20870_playlist.json and arrive later by
      // broadcast; all others are built here from the resource arrays.
      if (!Audio20870_PlaylistManager.isLoading(this)) {
         playlistExpandable = Playlist.isExpandable(this,
               R.array.Audio20870_track_types,
               R.array.Audio20870_track_files);
         if (playlistExpandable) {
            // Load the playlist, updating it if we don't have a track info
            // dialog showing and we're not just loading the track info
            needRefreshAction = true;
            // For example, with no dialog this is 86,400,000 ms; with a showing or loading dialog
            // it is 0.
            long maxAge = (showingTrackInfo || justLoadingTrackInfo ?
                  0 : ONE_DAY_MILLISECONDS);
            Intent intent = new Intent(
                  "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.LOAD",
                  null, this, Audio20870_PlaylistManager.class);
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
                  "Audio20870_playlist.json");
            intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS",
                  maxAge);
            startService(intent);
         } else {
            // Built synchronously, so the list can be filled at once instead of waiting for a
            // broadcast.
            playlist = new PlaylistBuilder(this)
            .setId("Audio20870/playlist_214731_220232_20870")
            .addTracks(this,
                  R.array.Audio20870_track_files,
                  R.array.Audio20870_track_titles,
                  R.array.Audio20870_track_descriptions,
                  R.array.Audio20870_track_types)
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
            
            // Update the list immediately
            restoreListState(listView);
         }
      } else {
         // The manager is already working for this screen. Only a fresh start re-derives the
         // flags, because a recreated instance keeps the bundle values, and an expansion in
         // progress gets its spinner back.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, 
                  R.array.Audio20870_track_types,
                  R.array.Audio20870_track_files);
            needRefreshAction = playlistExpandable;
         }
         
         if (Audio20870_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      }
      
      // Set volume control to music
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      AdDisplay.showAd(this, (LinearLayout)findViewById(R.id.contentLayout));
   }  // onCreate()
   
   /**
    * Menu items use the raw list position as their id and the action as their group, and
    * onContextItemSelected decodes both; it adds listOffset itself, which is why info.position and
    * not pos is stored. No items are added for positions outside the playlist. The header shows
    * the track title, or a generic title when the item is null.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, 
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int pos = info.position + listOffset;
      
      if ((playlist != null) && playlist.isValidIndex(pos)) {
         AudioItem item = playlist.getItem(pos);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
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
   }  // onCreateContextMenu()
   
   /**
    * The framework calls this once per id and caches the dialog, and onPrepareDialog fills it each
    * time it is shown. The inflated info view is kept in trackInfoView so that preparation can
    * find its fields.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      
      switch (id) {
         case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
            
         case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(
                  R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(R.string.ok, new DismissOnClickListener(this))
            .setOnCancelListener(new DismissOnCancelListener(this))
            .create();
            break;
            
         case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
            break;
         
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      
      return dialog;
   }
   
   /**
    * Built from the soundboard menu plus the ActionBarHelper menus. Share and refresh are removed
    * when they do not apply.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.soundboard_list_options_menu, menu);
      
      if (shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            // The share provider gets an intent built now, so it reflects what was playing when
            // the menu was created.
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            provider.setShareHistoryFileName("share_history.xml");
            provider.setShareIntent(buildShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }
      
      ActionBarHelper.inflateOptionsMenus(inflater, menu);
      
      // Refresh appears only when needed. Capturing the item here lets a spinner deferred through
      // progressPending start now.
      if (needRefreshAction) {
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
   
   /**
    * Stops playback unless the activity is only being recreated for a configuration change. It
    * then cancels any running info task, drops the service reference and releases the background
    * image drawables.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      
      // Stop playing if we are not changing configurations (thus the activity isn't
      // going to restart)
      if ((audioService != null) && !configurationChanging) {
         if (audioService.isPlaying()) {
            startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
         }
      }
      
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }  // onDestroy()
   
   /**
    * Negative indexes are ignored; with listOffset at 0, every tapped row plays.
    */
   @Override
   protected void onListItemClick(ListView listView, View listItem,
         int position, long id) {
      
      int trackIndex = position + listOffset;
      
      if (trackIndex >= 0) {
         playTrack(trackIndex);
         AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio20870");
      }
      
      super.onListItemClick(listView, listItem, position, id);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      
      switch (item.getItemId()) {
         
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
            }
            handled = true;
            break;
            
         // The scroll position is saved first so that restoreListState can return to it when the
         // expanded playlist arrives.
         case R.id.refresh:
            saveListState();
            expandPlaylist();
            AnalyticsHelper.trackEventWithLabel("Soundboard",
                  "Refresh", "Audio20870");
            AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
            handled = true;
            break;
            
         case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
            
         case R.id.shuffle_mode_on: {
            ShuffleMode newMode = ShuffleMode.SHUFFLE;
            handled = false;
            break;
         }
            
         case R.id.shuffle_mode_off: {
            ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
            handled = false;
            break;
         }
            
         // Repeat choices need a playlist. Without one they are left unhandled and fall through to
         // the helper and the superclass.
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
            
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
            
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
            
         case R.id.goto_current_track:
            if (playlist != null) {
               AudioService currentService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track_available,
                  Toast.LENGTH_LONG).show();
            handled = true;
            break;
            
      }
      
      // Anything unhandled goes to ActionBarHelper first and then to the superclass.
      if (!handled) {
         handled = ActionBarHelper.handleOptionsItem(this, item)
               || super.onOptionsItemSelected(item);
      }
      
      return handled;
   }
   
   /**
    * Saves the scroll position on every pause and records whether this pause is part of a
    * configuration change, which onStop checks before stopping playback.
    */
   @Override
   protected void onPause() {
      super.onPause();
      
      saveListState();
      
      configurationChanging = isChangingConfigurations();
   }
   
   /**
    * Runs every time a dialog is shown. It fills the track info view from the stored fields,
    * starts the info fetch for the getting-info dialog, and refreshes the about dialog's analytics
    * notice.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      if (id == DIALOG_TRACK_INFO) {
         // Each section (artist, album, year, shoutcast and description) shows its heading,
         // divider and text only for a non-empty value; otherwise all three are GONE. An empty
         // title shows the no-title string instead of hiding.
         if (showingTrackInfo && (trackInfoView != null)) {
            TextView  titleText   = (TextView)trackInfoView.findViewById(
                  R.id.title_text);
            if (titleText != null) {
                  if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                     titleText.setText(trackInfoTitle);
                  } else {
                     titleText.setText(getString(R.string.no_title));
                  }
            }
            
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(
                  R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
            
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(
                  R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
            
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(
                  R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
            
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(
                  R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
            
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(
                  R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  
                  // Posted to the scroll view's queue, so the saved offset is applied after this
                  // preparation returns rather than during it.
                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(
                           new ScrollToPositionRunnable(this, scrollView));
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
         
         // Starts the fetch for the pending item. Live streams use UrlInfoTask on the URI, assets
         // are opened from the app's assets and read by MetadataLoadTask, and other items use
         // StreamInfoTask. The running task is kept in trackInfoTask so that onDestroy can cancel
         // it.
         AudioItem item = trackInfoItem;
         if (item != null) {
            if (item.getTrackType().isLiveStream()) {
               trackInfoItem = item;
               Audio20870TrackInfoCallback infoListener =
                  new Audio20870TrackInfoCallback(this, item);
               UrlInfoTask infoTask = new UrlInfoTask(infoListener);
               trackInfoTask = infoTask;
               infoTask.execute(new String[] { item.getUri() });
            } else {
               trackInfoItem = item;
               TrackInfoListener2 infoListener2 =
                  new TrackInfoListener2(this, item);
            
               if (item.isAsset()) {
                  MetadataLoadTask metadataTask = new MetadataLoadTask(infoListener2);
                  trackInfoTask = metadataTask;
                  try {
                     String baseUri = item.getUri();
                     String baseFolder = playlist != null ? playlist.getFolder() : null;
                     // For example, folder "sounds" and URI "a.mp3" open "sounds/a.mp3"; a null or
                     // empty folder opens the URI as it is.
                     String trackUri = ((baseFolder != null) &&
                           !"".equals(baseFolder)) ?
                           (baseFolder + "/" + baseUri) : baseUri;
                     metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(trackUri) });
                  } catch (IOException e) {
                     // When the asset cannot be opened, pending state is cleared so that a restore
                     // will not retry, and the error notice is posted to run after this callback.
                     e.printStackTrace();
                     
                     // The asset could not be opened, so notify the
                     // user that we can't show track info
                     trackInfoTask = null;
                     trackInfoItem = null;
                     
                     if (handler != null) {
                        handler.post(
                           new ShowTrackInfoErrorTask(this, item));
                     }
                  }
               } else {
                  StreamInfoTask infoTask = new StreamInfoTask(infoListener2);
                  trackInfoTask = infoTask;
                  infoTask.execute(new String[] { item.getUri() });
               }
            }
         } else {
            // Should never get here, but in case we do, post a run that
            // warns the users that there's been an error and we can't
            // show track info
            if (handler != null) {
              handler.post(new TrackInfoToastRunnable(this));
            }
            AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info",
                  "Error (AudioItem null)");
         }
         
      } else if (id == DIALOG_ABOUT) {
         AboutDialogs.updateAnalyticsNotice(dialog);
      }
   }  // onPrepareDialog(..)
   
   /**
    * Checks the submenu item for the stored repeat mode. OFF, and any mode not listed, keeps
    * repeat_mode_off checked.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
      if (repeatMode != null) {
         SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
         if (repeatModeSubMenu != null) {
            RepeatMode currentMode = getRepeatMode();
            int repeatModeItemId = R.id.repeat_mode_off;
            switch (currentMode) {
               case ONE_TRACK:
                  repeatModeItemId = R.id.repeat_mode_single;
                  break;
                  
               case ALL_TRACKS:
                  repeatModeItemId = R.id.repeat_mode_all;
                  break;
            }
            
            MenuItem curSelection = repeatModeSubMenu.findItem(repeatModeItemId);
            if (curSelection != null) {
               curSelection.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }
   
   /**
    * Applies the list state held since onRestoreInstanceState exactly once, then clears it.
    */
   @Override
   protected void onResume() {
      super.onResume();
      
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
   }  // onResume()
   
   /**
    * Marks a configuration change so that onDestroy leaves playback running.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      configurationChanging = true;
      return super.onRetainNonConfigurationInstance();
   }
   
   /**
    * Saves the list scroll state, any pending or shown track info with its scroll offset, the
    * progress and refresh flags, and the status text, which onCreate and onRestoreInstanceState
    * read back. GettingTrackInfo is written only while a fetch is pending, so its absence means
    * none is.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      
      if (trackInfoItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && (trackInfoView != null)) {
         View view = trackInfoView.findViewById(R.id.scrollview);
         if (view != null) {
            // Takes the live scroll position from the dialog so that the description reopens where
            // it was.
            trackInfoScrollY = view.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      
      savedInstanceState.putBoolean("StartProgressWhenActionReady",
            progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      
      savedInstanceState.putString("StatusText", statusText);
   }
   
   /**
    * Binds the playback service unless it is bound or a bind is already pending, binds the cache
    * service, and registers the four receivers, each only if not already registered. onStop
    * reverses all of it, so onStart can run again after each stop.
    */
   @Override
   protected void onStart() {
      super.onStart();
      
      ActionBarHelper.selectNavigationItem(
            getSupportActionBar(), activityIndex);
      
      playbackMode = PodcastPreferences.getPlaybackMode(this);
      if (!serviceBound && !bindRequested) {
         // Set before binding so that playTrack or a repeated onStart does not bind again before
         // the connection reports back.
         bindRequested = true;
         
         Intent startIntent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
         // Player type 1, the same value the play button sends.
         startIntent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
         bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
      }
      if (!cacheServiceBound) {
         // The return value records whether a binding exists for onStop to undo.
         cacheServiceBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()),
               cacheConnection, BIND_AUTO_CREATE);
      }
      
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio20870$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio20870$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction(
               "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction(
               "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction(
               "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction(
               "com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio20870$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      
      if (cacheReceiver == null) {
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
         // This receiver has no constructor taking the activity, so the field is set after
         // construction.
         cacheReceiver = new Audio20870$AudioCacheServiceReceiver();
         cacheReceiver.activity = this;
         registerReceiver(cacheReceiver, filter);
      }
      
      AnalyticsHelper.startTrackingView(this, "Soundboard");
   }

   @Override
   protected void onStop() {
      super.onStop();
      
      // Stops playback when the activity is leaving for good; configurationChanging was set in
      // onPause.
      if ((audioService != null) && !configurationChanging) {
         if (audioService.isPlaying()) {
            startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
         }
      }
      
      // Expandable playlists are written back here unless the manager is already saving this
      // screen's playlist.
      if (playlistExpandable && 
            !Audio20870_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }
      
      if (playbackStateTask != null) {
         playbackStateTask.cancel(true);
         playbackStateTask = null;
      }
      
      // Unbinds even when only a request is pending, since bindService was already called. Both
      // flags are reset so that the next onStart binds again.
      if (serviceBound || bindRequested) {
         unbindService(serviceConnection);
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
      
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      
      if (cacheReceiver != null) {
         unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }
      
      // Views are released because the screen is stopped; setStatusText and setTimeText look them
      // up again when needed.
      titleView = null;
      seekBar = null;

      // Also clears progressPending, so no stale spinner appears the next time the menu is built.
      hideProgress();
      
      AnalyticsHelper.stopTracking(this);
   }
}

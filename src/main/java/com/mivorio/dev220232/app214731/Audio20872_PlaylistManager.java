/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist file and rejects it if it is too old, EXPAND builds a full playlist from string-array
 * resources given by id in the intent, and SAVE writes a playlist to a named file. Every step
 * records progress through setStatus, which sets a field and commits the name to private shared
 * preferences, so the static isLoading, isSaving and isExpanding checks work from any context.
 * Outcomes are broadcast with extras for the file name, playlist, playlist id or status name. A
 * CANCEL intent acts on the main thread in onStartCommand, setting volatile fields that the worker
 * checks after each long step.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio20872_PlaylistManager extends IntentService {

    /**
     * The PlaylistFile of the current load or save, replaced by each one. It is volatile because
     * the worker writes it while onStartCommand and onDestroy read it on the main thread.
     */
    private volatile PlaylistFile fileStore;
    /**
     * The expander of the most recent EXPAND job. It is kept after the job finishes, and the LOAD
     * branch also tests whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set to true by a CANCEL intent on the main thread and polled by the worker. Nothing in this
     * class resets it, so it lasts for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Most recent status from setStatus; the broadcasts take the status name from this field
     * rather than from preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio20872_PlaylistManager() {
        super("Audio20872_PlaylistManager");
    }

    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        fileStore = new PlaylistFile();

        if (fileStore != null) {
            try {
                // Taking the time before the load measures the file's age from the start of the
                // load.
                long currentDateTime = System.currentTimeMillis();
                fileStore.load(this, filename);

                // A cancelled or failed load that does not throw ends in ERROR_LOADING; the caller
                // reports a cancel as CANCELLED_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long ageInMillis = currentDateTime - fileStore.timestamp;
                    // If the max age is 0 or less, the age test is skipped. Example: a limit of
                    // 86400000 ms and a timestamp 90000000 ms old exceeds the limit and gives
                    // STALE; a timestamp ahead of the clock gives a negative age and is STALE as
                    // well.
                    if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        Playlist playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        return playlist;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Saves the playlist under saveWithFileName and broadcasts PLAYLIST_SAVED. A null playlist, a
     * null or empty name, or an IOException from save all end in the shared tail, which sets
     * ERROR_SAVING and broadcasts an error carrying the name, which may be null.
     */
    private void savePlaylist(Playlist playlist, String saveWithFileName) {
        if (playlist != null && saveWithFileName != null && !"".equals(saveWithFileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);

            if (fileStore != null) {
                try {
                    fileStore.save(this, saveWithFileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", saveWithFileName);
                    sendBroadcast(savedIntent);
                    // Returning here bypasses the failure handling below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveWithFileName, null);
    }

    /**
     * The field changes first, then commit writes the name synchronously on the worker thread. The
     * persisted status is therefore stored before the next step or broadcast. readStatus depends
     * on the same preferences name and key.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

  /**
   * The current status name is sent as the reason, so each caller sets the failing status first.
   * The file name and playlist id extras are included only when non-null.
   */
  private void broadcastError(String failedFileName, String failedPlaylistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
    if (failedFileName != null) {
      errorIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", failedFileName);
    }
    if (failedPlaylistId != null) {
      errorIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", failedPlaylistId);
    }
    sendBroadcast(errorIntent);
  }

  /**
   * Uses the persisted status, so the answer reflects the last committed status even once the
   * service is gone.
   */
  static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving too, so while an expand runs, isLoading and isSaving are both
     * true.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Yields UNKNOWN when nothing has been stored yet. The stored string is converted with
     * valueOf, so it has to be a PlaylistStatus name, which is all setStatus writes.
     */
    private static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread as each intent arrives, so a CANCEL can reach a job that is still
     * running on the worker. It raises the flag, marks the file store CANCELLED and cancels the
     * expander, then stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // All intents, CANCEL included, are handed to super, which queues them for onHandleIntent;
        // that method has no CANCEL branch and leaves such an intent alone.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are checked, so isLoading is true even when the file name
                // proves to be missing.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit is one day (86400000 ms); a value of 0 or
                // less accepts a file of any age.
                long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // The cancel check comes after the load and overrides its outcome. A playlist
                    // that loaded just before a cancel is discarded, and CANCELLED_LOADING
                    // overwrites the status loadPlaylist set.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers read the cause from the status: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notLoadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
                        loadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    // A null or empty name leads to ERROR_LOADING; the error broadcast omits the
                    // file name when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
                Playlist expandedPlaylist;
                if (playlist == null) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.getId();
                    // Each resource id defaults to 0 when missing and goes unchecked into
                    // getStringArray, so it has to name a string-array resource.
                    final int filesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveWithFileName = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                    // Only an empty string disables saving. With a null name the
                    // SAVE_AFTER_EXPANDING flag is still read, and savePlaylist then fails the
                    // save with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(saveWithFileName)
                            ? intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                            : false;

                    // A CANCEL received before this job began means the build is skipped.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(this, playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                // Carries the source playlist's description, repeat mode, shuffle
                                // mode and owner over to the expander, appends tracks from the
                                // four parallel arrays and builds the result.
                                expandedPlaylist = expander.setDescription(playlist.getDescription())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setShuffleMode(playlist.getShuffleMode())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Tested after the build, so a cancel that lands during it throws away any
                    // result and reports CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set and broadcast ahead of any save, so receivers have
                            // the expanded playlist even if the later save fails.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                expandedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                                expandedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, saveWithFileName);
                            }
                        } else if (!cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }

            } else if ("com.mivorio.dev220232.app214731.Audio20872.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again after it validates its inputs.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
                String saveWithFileName = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, saveWithFileName);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Reached once the queue is empty or after stopSelf from a cancel. While the status is
        // SAVING, the file store is not marked CANCELLED; otherwise a pending or running one is. A
        // pending or running expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}

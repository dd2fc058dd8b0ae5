/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist file and checks its age, EXPAND builds a full playlist from string-array resources
 * named in the intent, and SAVE writes a playlist to a named file. Each step records progress
 * through setStatus, which keeps the status in a field and commits it to private shared
 * preferences, so the static isLoading, isSaving and isExpanding checks can read it from any
 * context. Results go out as broadcasts whose extras carry the file name, playlist, playlist id or
 * status name. A CANCEL intent is handled on the main thread in onStartCommand, which sets the
 * shared volatile fields that the worker checks after each long step.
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

public class Audio20870_PlaylistManager extends IntentService {

    /**
     * Holds the PlaylistFile of the current load or save. It is replaced by every load and save,
     * and onStartCommand and onDestroy read it from the main thread while the worker writes it,
     * hence volatile.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Builder of the latest EXPAND job. It stays set after that job ends, and the LOAD branch also
     * checks whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent on the main thread and read by the worker. No code here clears it, so
     * it holds for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus; broadcasts read the status name from this field, not from
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio20870_PlaylistManager() {
        super("Audio20870_PlaylistManager");
    }

    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        fileStore = new PlaylistFile();

        if (fileStore != null) {
            try {
                // The clock is read before the load, so the age is measured from the start of the
                // load.
                long currentDateTime = System.currentTimeMillis();
                fileStore.load(this, filename);

                // A load that was cancelled or failed without throwing ends in ERROR_LOADING; the
                // caller reports a cancel as CANCELLED_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long ageInMillis = currentDateTime - fileStore.timestamp;
                    // A max age of 0 or less skips the age test. Example: with 86400000 ms and a
                    // timestamp 90000000 ms old, the age exceeds the limit and the result is
                    // STALE; a timestamp in the future gives a negative age and is STALE too.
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
     * Writes the playlist under saveWithFileName and broadcasts PLAYLIST_SAVED. A null playlist, a
     * null or empty name, or an IOException from save all reach the shared tail, which sets
     * ERROR_SAVING and sends an error broadcast whose file name may be null.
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
                    savedIntent.setAction("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", saveWithFileName);
                    sendBroadcast(savedIntent);
                    // Returning here skips the failure tail below.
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
     * The field is updated first, then the name is written with commit, which writes synchronously
     * on the worker thread. The persisted value is therefore stored before the next step or
     * broadcast. readStatus must use the same preferences name and key.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

  /**
   * The reason sent is the current status name, so callers set the failing status before calling.
   * The file name and playlist id extras are added only when they are non-null.
   */
  private void broadcastError(String failedFileName, String failedPlaylistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.ERROR");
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
   * Reads the persisted status, so the result reflects the last status committed, even after the
   * service has stopped.
   */
  static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, so during an expand both isLoading and isSaving return
     * true.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN until a status has been stored. The stored string goes through valueOf, so
     * it must be a PlaylistStatus name; setStatus writes only status.name().
     */
    private static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager", Context.MODE_PRIVATE);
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
     * Runs on the main thread when the intent arrives, so a CANCEL can reach a job the worker is
     * still running. It sets the flag, marks the file store CANCELLED and cancels the expander,
     * then stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.CANCEL".equals(action)) {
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
        // Every intent, CANCEL included, still goes to super, which queues it for onHandleIntent;
        // that method has no branch for CANCEL, so it does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are read, so isLoading reports true even when the file
                // name turns out to be missing.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                // Without this extra the limit is one day (86400000 ms); sending 0 or less accepts
                // a file of any age.
                long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // Cancellation is checked after the load returns and overrides its result. A
                    // playlist loaded just before a cancel is dropped, and CANCELLED_LOADING
                    // replaces whatever status loadPlaylist set.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
                        loadedIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    // A null or empty name is reported as ERROR_LOADING; the file name extra is
                    // left out when the name is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
                Playlist expandedPlaylist;
                if (playlist == null) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.getId();
                    // Missing resource ids default to 0. Each id is passed straight to
                    // getStringArray, so it must name a string-array resource.
                    final int filesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveWithFileName = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                    // Only an empty name turns saving off. A null name still reads
                    // SAVE_AFTER_EXPANDING, and savePlaylist then reports ERROR_SAVING for it.
                    final boolean saveAfterExpanding = !"".equals(saveWithFileName)
                            ? intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                            : false;

                    // A CANCEL that arrived before this job started skips the build entirely.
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

                                // Copies the source playlist's description, repeat, shuffle and
                                // owner settings onto the expander, adds the four parallel arrays
                                // and builds the expanded playlist.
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

                    // Checked after the build, so a cancel that arrives during it discards any
                    // result and reports CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set and broadcast before any save, so receivers get the
                            // expanded playlist even if the save that follows fails.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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

            } else if ("com.mivorio.dev220232.app214731.Audio20870.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist once its inputs pass the check.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
                String saveWithFileName = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, saveWithFileName);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs after the queue drains or after stopSelf from a cancel. The file store is not
        // marked CANCELLED while the status is SAVING; in any other status, a pending or running
        // one is. A pending or running expander is cancelled whatever the status.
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

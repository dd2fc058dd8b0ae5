/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent picks the work by action: loadPlaylist,
 * a resource-driven build through PlaylistExpander, or savePlaylist. Each phase is recorded
 * through setStatus, which keeps it in a volatile field and in a private SharedPreferences file,
 * so the static isLoading, isExpanding and isSaving checks can read it from any ContextWrapper.
 * The cache and expander fields hold the task in flight, so a CANCEL seen in onStartCommand, or
 * onDestroy, can cancel it from the main thread while the worker checks their cancelled state
 * afterwards. Callers must call setStatus before broadcastError, because the error broadcast
 * carries the current status name.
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

public class Audio20837_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value given to setStatus. It is volatile because onDestroy reads it on the
	 * main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only from onStartCommand and never reset here, so after one CANCEL every intent this
	 * instance still handles takes its cancelled path.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the PlaylistFile of the latest load or save so the main thread can mark it CANCELLED.
	 * A save replaces the one left by a load.
	 */
	private volatile PlaylistFile cache;
	/**
	 * Holds the expander from the latest EXPAND and stays set afterwards, so the LOAD cancel check
	 * also sees its cancelled state.
	 */
	private volatile PlaylistExpander expander;

	public Audio20837_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super(Audio20837_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//
		// A cancel message received here stops the current work and
		// shuts the instance down sooner than waiting for
		// onHandleIntent() to finish its queued tasks.
		//
		if (intent != null) {
		    String action = intent.getAction();
			// Checked here on the main thread, because onHandleIntent would reach this intent only
			// after every earlier queued intent finishes.
			if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.action.CANCEL".equals(action)) {
				//
				// Set the cancelled flag to true, which can be checked in the 
				// onHandleIntent() method to avoid initiating intensive 
				// processing.
				//
				cancelled = true;
				
				//
				// If we are in the middle of loading the cache file, cancel that
				//
				if (cache != null) {
					// Writing the state directly lets the running load notice the cancel, and
					// loadPlaylist and the LOAD branch read it back through isCancelled().
					cache.state = TaskState.CANCELLED;
				}
				
				//
				// If we are in the middle of expanding the track details, 
				// cancel that
				//
				if (expander != null) {
					expander.cancel();
				}
				
				//
				// Since we are shutting down, stop any other requests that may
				// be queued up
				//
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file write is not cut short; other tasks are
		// cancelled only while pending or running.
		if (status != PlaylistStatus.SAVING) {
			if (cache != null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//
		// This method runs on a separate worker thread and is the only method
		// necessary to implement for a standard IntentService.
		//
		if (intent != null) {
		    final String action = intent.getAction();
			// Cancellation is checked before the null result, so a cancelled load sends ERROR with
			// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
			if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours; a value of 0 or less
				// turns off the staleness check in loadPlaylist.
				final long maxrefresh = intent.getLongExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxrefresh);
					if (cancelled 
					    || (cache != null && cache.isCancelled())
					    || (expander != null && expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// Reached for NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist, and the
						// STATUS extra tells the receiver which one.
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outIntent);
					} else if (playlist != null) {
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outIntent);
					}
				}
			} else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.action.EXPAND".equals(action)) {
				// Builds a full playlist from a parcelled header plus four string-array resources
				// whose ids come from extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				final Playlist pile = (Playlist) intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				if (pile == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = pile.getId();
					final int filesid = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesid = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsid = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesid = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so save can be true; savePlaylist then
					// rejects it with ERROR_SAVING after the EXPANDED broadcast.
					final boolean save = !"".equals(filename)
							&& intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// When the cancel is seen before any work, playlist stays null, and the
					// !cancelled guard below keeps it from also being reported as ERROR_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pile.getId());
					} else if (pile != null) {
						final Resources res = getResources();
						if (res != null) {
							// Stored in the field before building so a CANCEL arriving mid-build
							// can reach it.
							expander = new PlaylistExpander(this, pile.getId(),
									pile.getTitle());
							if (expander != null) {
								final String[] files = res.getStringArray(filesid);
								final String[] titles = res.getStringArray(titlesid);
								final String[] descriptions = res.getStringArray(descsid);
								final String[] types = res.getStringArray(typesid);
								playlist = expander
										.setDescription(pile.getDescription())
										.setRepeatMode(pile.getRepeatMode())
										.setShuffleMode(pile.getShuffleMode())
										.setOwner(pile.getOwner())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					} else {
						playlist = null;
					}
					// Cancellation takes precedence over a null result: a null playlist after an
					// expander cancel yields CANCELLED_EXPANDING, not ERROR_EXPANDING.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null && !cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// EXPANDED is broadcast before any save, so receivers get the playlist
						// even if the save then fails.
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(outIntent);
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
				}
			} else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is recorded before the arguments are checked, so onDestroy leaves the
				// cache alone from the start of this branch.
				setStatus(PlaylistStatus.SAVING);
				final Playlist pile = (Playlist) intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				savePlaylist(pile, filename);
			} else if ("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.action.CANCEL".equals(action)) {
				//
				// Do nothing as we are handling cancel in onStartCommand()
				//
			}
		}
	}

	/**
	 * Returns the playlist only when the file loads and is fresh. Otherwise it returns null and
	 * leaves the reason in status as NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long refresh_cutoff) {
		Playlist playlist = null;
		cache = new PlaylistFile();
		if (cache == null) {
		} else {
			try {
				// Taken before load() so the file's age is measured from the start of the request.
				final long loadtime = System.currentTimeMillis();
				cache.load(this, filename);
				// if there was a cancel or error, bail out; the caller reports a cancel as CANCELLED_LOADING
				if (cache.isCancelled() || cache.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// if there is both a max age and the file's age
					// exceeds that max...
					final long filemaxage = loadtime - cache.timestamp;
					// For example, loadtime 90,000,000 and timestamp 1,000,000 give an age of
					// 89,000,000, which is above the default 86,400,000, so the result is STALE. A
					// timestamp later than loadtime gives a negative age, which is also stale.
					if ((refresh_cutoff > 0)
							&& ((filemaxage < 0) || (filemaxage > refresh_cutoff))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfx) {
				// FileNotFoundException is a subclass of IOException, so its catch must stay above
				// the general one to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so it works without a reference to the running service.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving, since an expand may end in a save.
	 */
	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING 
			|| status == PlaylistStatus.EXPANDING);
	}

	private static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences(
						"com.mivorio.dev220232.app214731.Audio20837.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// Only names written by setStatus are stored under this key; valueOf throws
			// IllegalArgumentException on any other string.
			ret = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * commit() writes synchronously, so a getStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(final PlaylistStatus newstatus) {
		status = newstatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev220232.app214731.Audio20837.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newstatus.name());
				editor.commit();
			}
		}
		return;
	}

	/**
	 * Sends the current status name, so callers set the failing status first. A null filename or
	 * id leaves that extra out.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent outIntent = new Intent();
		outIntent.setAction("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.ERROR");
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", 
				status.name());
		if (filename != null) {
			outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", 
				filename);
		}
		if (playlistId != null) {
			outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID",
				playlistId);
		}
		sendBroadcast(outIntent);
		return;
	}
	
	/**
	 * A null playlist or a null or empty filename fails before any file work. Otherwise a new
	 * PlaylistFile wraps the playlist and replaces cache.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistFile(playlist);
			if (cache != null) {
				try {
					// If save throws IOException, the catch sets ERROR_SAVING and no
					// PLAYLIST_SAVED goes out.
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent outIntent = new Intent();
					outIntent
							.setAction("com.mivorio.dev220232.app214731.Audio20837.PlaylistManager.broadcast.PLAYLIST_SAVED");
					outIntent.addCategory(Intent.CATEGORY_DEFAULT);
					outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(outIntent);
				} catch (IOException iox) {
					iox.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		return;
	}
}

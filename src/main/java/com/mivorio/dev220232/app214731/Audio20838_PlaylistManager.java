/*
 * Takes playlist load, expand and save requests from intents and handles them one at a time on the
 * IntentService worker thread, answering each with a broadcast. onHandleIntent sends each action
 * to loadPlaylist, to a build through PlaylistExpander fed by string-array resources, or to
 * savePlaylist. Every phase passes through setStatus, which stores it in a volatile field and in a
 * private SharedPreferences file read by the static isLoading, isExpanding and isSaving checks.
 * The cache and expander fields expose the task in flight so onStartCommand and onDestroy can
 * cancel it from the main thread, and the worker checks their cancelled state once the call
 * returns. The status must be set before broadcastError, since that broadcast sends the current
 * status name.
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

public class Audio20838_PlaylistManager extends IntentService {

	/**
	 * Tracks the last status passed to setStatus. It is volatile because the worker writes it and
	 * onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written only in onStartCommand and never cleared here, so once set it sends every later
	 * intent of this instance down its cancel path.
	 */
	private volatile boolean cancelled;
	/**
	 * The PlaylistFile of the most recent load or save, kept so a cancel can set its state.
	 * savePlaylist overwrites whatever a load left here.
	 */
	private volatile PlaylistFile cache;
	/**
	 * Keeps the expander of the most recent EXPAND, even after it ends, so a later LOAD also sees
	 * its cancelled state.
	 */
	private volatile PlaylistExpander expander;

	public Audio20838_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audio20838_PlaylistManager.class.getSimpleName());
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
			// Handled on the main thread because queued intents reach onHandleIntent in order, and
			// this one would wait behind all earlier work.
			if ("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.CANCEL".equals(action)) {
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
					// Setting state directly is what the running load observes; isCancelled()
					// later reports it to the worker.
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
		// The CANCEL intent still enters the queue, where onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// An active save is not interrupted; a load or an expansion is cancelled only while still
		// pending or running.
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
			// The cancel test comes before the null test, so a cancelled load is reported as ERROR
			// with CANCELLED_LOADING, not PLAYLIST_NOT_LOADED.
			if ("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is one day; passing 0 or a negative value
				// disables the age check in loadPlaylist.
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
						// Covers the NOT_FOUND, STALE and ERROR_LOADING results of loadPlaylist,
						// and receivers tell them apart by the STATUS extra.
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outIntent);
					} else if (playlist != null) {
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outIntent);
					}
				}
			} else if ("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.EXPAND".equals(action)) {
				// Combines the parcelled playlist header with four string arrays looked up by
				// resource ids from the extras.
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
					// Only the empty string fails this test. A null filename can still set save,
					// and savePlaylist then answers with ERROR_SAVING after EXPANDED has gone out.
					final boolean save = !"".equals(filename)
							&& intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// After an early cancel nothing is built; the !cancelled check further down
					// stops the null playlist from being reported a second time as
					// ERROR_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pile.getId());
					} else if (pile != null) {
						final Resources res = getResources();
						if (res != null) {
							// Assigned to the field before the build so that a CANCEL during the
							// build can cancel it.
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
					// An expander cancel is reported as CANCELLED_EXPANDING even when the result
					// is null, ahead of the ERROR_EXPANDING case.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null && !cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The playlist is broadcast before saving, so a failed save does not
						// withhold the EXPANDED result.
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
						outIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(outIntent);
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
				}
			} else if ("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.SAVE".equals(action)) {
				// Recording SAVING before the arguments are validated keeps onDestroy from
				// cancelling the cache during this branch.
				setStatus(PlaylistStatus.SAVING);
				final Playlist pile = (Playlist) intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				savePlaylist(pile, filename);
			} else if ("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.action.CANCEL".equals(action)) {
				//
				// Do nothing as we are handling cancel in onStartCommand()
				//
			}
		}
	}

	/**
	 * Yields a playlist only for a successfully loaded, fresh file. Otherwise it yields null, with
	 * status NOT_FOUND, STALE or ERROR_LOADING explaining why.
	 */
	private Playlist loadPlaylist(final String filename, final long refresh_cutoff) {
		Playlist playlist = null;
		cache = new PlaylistFile();
		if (cache == null) {
		} else {
			try {
				// Captured before the read so age is measured from when the request began.
				final long loadtime = System.currentTimeMillis();
				cache.load(this, filename);
				// if there was a cancel or error, bail out; the caller reports a cancel as CANCELLED_LOADING
				if (cache.isCancelled() || cache.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// if there is both a max age and the file's age
					// exceeds that max...
					final long filemaxage = loadtime - cache.timestamp;
					// With loadtime 90,000,000 and timestamp 1,000,000 the age is 89,000,000,
					// which exceeds the default 86,400,000, so the file is STALE. A timestamp
					// after loadtime makes the age negative and is treated as stale too.
					if ((refresh_cutoff > 0)
							&& ((filemaxage < 0) || (filemaxage > refresh_cutoff))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfx) {
				// This handler must precede the IOException one, since FileNotFoundException
				// extends IOException and would otherwise never be reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Works from the persisted value, so no reference to the running service is needed.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True for EXPANDING as well as LOADING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * True for EXPANDING too, because an expansion can finish with a save.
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
						"com.mivorio.dev220232.app214731.Audio20838.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// The stored string always comes from setStatus; valueOf throws
			// IllegalArgumentException for a name not in PlaylistStatus.
			ret = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * Because commit() writes synchronously, getStatus sees the new value as soon as this method
	 * returns.
	 */
	private void setStatus(final PlaylistStatus newstatus) {
		status = newstatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev220232.app214731.Audio20838.PlaylistManager",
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
	 * The broadcast reports whatever status is current, so the caller sets the error status first.
	 * Null arguments simply omit their extras.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent outIntent = new Intent();
		outIntent.setAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.ERROR");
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
	 * Fails with ERROR_SAVING for a null playlist or a null or empty filename. Otherwise it wraps
	 * the playlist in a new PlaylistFile held in cache.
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
					// A thrown IOException leads to ERROR_SAVING and an ERROR broadcast instead of
					// PLAYLIST_SAVED.
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent outIntent = new Intent();
					outIntent
							.setAction("com.mivorio.dev220232.app214731.Audio20838.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

/*
 * Handles playlist load, expand, save and cancel intents, and announces each result with a
 * broadcast on this class's own action names. IntentService runs onHandleIntent for each queued
 * intent on a single worker thread, one at a time, while onStartCommand runs on the main thread as
 * each intent comes in and can flag a cancel against the task in progress. The cancel flag and the
 * current loader and expander are volatile because both threads reach them. setStatus stores each
 * status in a private preferences file named for this class, and the static checks read that file,
 * so callers need only a ContextWrapper.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio21057_PlaylistManager extends IntentService {
	
	/**
	 * Only a CANCEL intent in onStartCommand writes this, always to true; nothing resets it while
	 * this instance lives.
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in step with the persisted copy by setStatus; onDestroy and the error broadcasts read
	 * it.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * The latest PlaylistFile, for either a load or a save, kept where the main thread can mark it
	 * cancelled.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistExpander expander;
	
	
	public Audio21057_PlaylistManager() {
		super("Audio21057_PlaylistManager");
		// Only the field starts as UNKNOWN; the preferences file stays untouched until setStatus
		// first runs.
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	
	/**
	 * Gives back a playlist only for a fresh, successful load, with status FRESH. Every other
	 * outcome returns null and leaves STALE, NOT_FOUND or ERROR_LOADING for onHandleIntent to
	 * send.
	 */
	private Playlist loadPlaylist(String filename, long ttlMillis) {
		
		Playlist list = null;

		this.loader = new PlaylistFile();
		if (this.loader != null) {

			long loadTime = 0;
			try {
				
				// Taking the time before the read means a slow load does not add to the computed
				// age.
				loadTime = System.currentTimeMillis();
				this.loader.load(this, filename);
				
				// A cancelled or failed load ends in ERROR_LOADING and returns null; the caller
				// reports a cancel as CANCELLED_LOADING.
				if ( (!this.loader.isCancelled()) && (!this.loader.hasFailed()) ) {
					
					// For example, with ttl 3,600,000 and a timestamp 1,800,000 ms before
					// loadTime, the age fits and the list is FRESH; at 4,000,000 ms it is STALE. A
					// timestamp after loadTime gives a negative age and counts as stale.
					long age = loadTime - this.loader.timestamp;
					
					//* A non-positive ttl means the file never goes stale
					if ( (ttlMillis <= 0) || ((age >= 0) && (age <= ttlMillis)) ) {
						
						// The playlist is built only on the fresh path; a stale file yields null.
						list = this.loader.getPlaylist(this);
						
						this.setStatus(PlaylistStatus.FRESH);
						
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException nf) {
				// It must precede the IOException catch, since FileNotFoundException extends it.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}

		return list;
	}
	
	
	/**
	 * A successful write sets SAVED and broadcasts PLAYLIST_SAVED with the filename. A null list,
	 * a null or empty name, or an IOException end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist list, String filename) {
		
		if ((list != null) && (filename != null) && (!"".equals(filename))) {

			// Needed because the EXPAND path calls this without setting SAVING first; onDestroy
			// relies on SAVING to spare the write.
			this.setStatus(PlaylistStatus.SAVING);
			
			// From here a CANCEL marks the saver rather than a previous loader.
			this.loader = new PlaylistFile(list);
			if (this.loader == null) {
				return;
			}
				
			try {
				this.loader.save(this, filename);
				
				this.setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(broadcastIntent);
				
				// Leaves before the shared error tail.
				return;
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		
		this.broadcastError(filename, null);
		
	}
	
	
	/**
	 * commit() blocks until the write is stored, so readStatus sees the change immediately.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Sends the current status name as the reason, so the failure status must be set beforehand.
	 * The filename and id extras appear only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Whatever setStatus stored last is what receivers see.
		broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		this.sendBroadcast(broadcastIntent);
	}
	
	
	//* Publics: 
	
	
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, not the field, so a caller without this instance still gets
		// an answer.
		return (readStatus(context) == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( (status == PlaylistStatus.LOADING) 
				|| (status == PlaylistStatus.EXPANDING) ) 
				? true : false;
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( (status == PlaylistStatus.SAVING) 
				|| (status == PlaylistStatus.EXPANDING) ) 
				? true : false;
	}


	/**
	 * Gives UNKNOWN when the preferences file has no STATUS key yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager", MODE_PRIVATE);
		if ( (prefs != null) && prefs.contains("STATUS") ) {
			String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// Only setStatus writes this key, always with status.name(), so the lookup yields that
			// constant.
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	
	//* From IntentService (Android)
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	/**
	 * Apart from a save in progress, a live or pending loader is marked cancelled; the save is
	 * spared so the file is not cut off mid-write. The expander is cancelled when it is running or
	 * finished.
	 */
	@Override
	public void onDestroy() {
		
		//* Special case - don't cancel when SAVING - 
		if (this.status != PlaylistStatus.SAVING) {
			if ( (this.loader != null) && (this.loader.isRunning() || this.loader.isPending()) ) {
				this.loader.state = TaskState.CANCELLED; 
			}
		}
		
		if (this.expander != null) {
			if (this.expander.isRunning() || this.expander.isFinished()) {
				this.expander.cancel();
			}
		}
		
		super.onDestroy();
	}


	//* From IntentService (Android)


	@Override
	protected void onHandleIntent(Intent intent) {

		// Executes on the worker thread, which leaves onStartCommand free to accept CANCEL while a
		// task runs.
		if (intent != null) {

			String action = intent.getAction();
			
			if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.LOAD".equals(action)) {
				
				// Persisting LOADING first lets isLoadingOrExpanding answer true throughout the
				// read.
				this.setStatus(PlaylistStatus.LOADING);

				// A zero or negative MAX_AGE turns off the staleness check; the default is 24
				// hours in milliseconds.
				String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				//* Defaults to one day
				long ttlMillis = intent.getLongExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if ((filename != null) && (!"".equals(filename))) {
				
					Playlist list = this.loadPlaylist(filename, ttlMillis);
					
					// A cancel raised at any point during the load overrides its result. A
					// cancelled expander from an earlier EXPAND intent also leads here.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);

						this.broadcastError(filename, null);
						
						// Ends the request so that only the cancel broadcast goes out.
						return;
					}
					
					if (list != null) {
						
						if (list != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Sending the list as an extra relies on it being Parcelable, the same
							// way EXPAND and SAVE read it back.
							broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", list);
							broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
						
					} else {
						
						// A null list gets here with the status left by loadPlaylist: STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						// The STATUS extra separates a stale file from a missing or failed one.
						broadcastIntent.setAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
					
				} else {
					
					// A null or empty filename fails here without touching storage.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					
					this.broadcastError(filename, null);
				}
				
			} else 
			
			if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.EXPAND".equals(action)) {
				
				// Marked before the extras are read, so isExpanding is true for the whole request.
				this.setStatus(PlaylistStatus.EXPANDING);
				
				Playlist list = (Playlist) intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				if (list != null) {
					
					String id = list.getId(); //* id for error message if required

					// Each resource id defaults to 0 when the extra is absent.
					int filesId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
					// A null filename is not equal to the empty string, so with the flag set the
					// save step gets null and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist expandedList = null;
					// A CANCEL handled earlier stops expansion before any resources are read.
					if (this.cancelled) {
						
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						//* Broadcast cancelled: 
						this.broadcastError(null, list.getId());
						
					} else 
					if (list != null) {
						
						Resources res = this.getResources();
						if (res != null) {
							
							// Published in the field before build() so that CANCEL and onDestroy
							// can stop the build.
							this.expander = new PlaylistExpander(this, list.getId(), list.getTitle());  
							
							if (this.expander != null) {

								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);

								// Copies description, repeat mode, shuffle mode and owner from the
								// source list, and takes the tracks from the four resource arrays.
								expandedList = this.expander
										.setDescription(list.getDescription())
										.setRepeatMode(list.getRepeatMode())
										.setShuffleMode(list.getShuffleMode())
										.setOwner(list.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// Cancellation is checked first, so a list built just as the cancel arrived is
					// discarded.
					if ((this.expander != null) && (this.expander.isCancelled())) {
						
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						//* Broadcast cancelled: 
						this.broadcastError(null, id);
					
					} else 
					if (expandedList != null) {

						this.setStatus(PlaylistStatus.EXPANDED);

						if (expandedList != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", expandedList);
							broadcastIntent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", expandedList.getId());
							this.sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast, so a save result always follows
						// PLAYLIST_EXPANDED.
						if (saveAfterExpanding) {
							this.savePlaylist(expandedList, filename);
						}
					} else if (!this.cancelled) {

						// Not reached when the cancel flag is set, which stops a second error from
						// following the cancelled broadcast.
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						//* Broadcast error expanding: 
						this.broadcastError(null, id);
					}

				} else {
					
					// With no playlist there is no id, so both extras are left off.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					//* Broadcast error expanding: Null Playlist
					this.broadcastError(null, null);
				}

			} else 
			
			if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.SAVE".equals(action)) {
				
				// With valid arguments savePlaylist repeats SAVING; with invalid ones the status
				// moves straight to ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				Playlist list = (Playlist) intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");

				this.savePlaylist(list, filename);

			} else 
			
			if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.CANCEL".equals(action)) {
				
				//* Cancelling is handled in onStartCommand()
				
			}
		}
	}


	//* From Service


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Called on the main thread as each intent arrives, before it is queued, so a cancel
		// reaches the running loader or expander at once.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.CANCEL".equals(action)) {
				
				// Covers a task that has not created its loader or expander yet.
				this.cancelled = true;
				
				if (this.loader != null) {
					this.loader.state = TaskState.CANCELLED;
				}

				if (this.expander != null) {
					this.expander.cancel();
				}

				// The CANCEL intent is still queued afterwards, and onHandleIntent ignores it.
				this.stopSelf();
			}
		}
		
		// The superclass puts every intent, including CANCEL, in the queue for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}

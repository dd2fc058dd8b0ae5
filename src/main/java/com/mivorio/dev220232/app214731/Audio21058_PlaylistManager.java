/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Each step records a PlaylistStatus in a field and
 * mirrors it into private SharedPreferences, so other components can poll it through the static
 * isLoading, isSaving and isExpanding checks. A load reads a PlaylistFile and checks its age
 * against a maximum. An expand builds a full playlist from four string-array resources through
 * PlaylistExpander and may then save it, and a save writes a PlaylistFile. A CANCEL intent is
 * acted on in onStartCommand, before queuing, by flagging the running task and stopping the
 * service.
 */
package com.mivorio.dev220232.app214731;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio21058_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	public Audio21058_PlaylistManager() {
		super("Audio21058_PlaylistManager");
	}


	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Kept in the field rather than a local so a CANCEL or onDestroy can mark the file task
		// cancelled while load runs.
		playlistFile = new PlaylistFile();
		if(playlistFile != null)
		try{
			// Taken before loading, so the age is measured from when the request started.
			long now = System.currentTimeMillis();
			playlistFile.load(this, filename);
			if(!playlistFile.isCancelled() && !playlistFile.hasFailed()){
				long fileAge = now - playlistFile.timestamp;
				// A maxAge of zero or less turns the age check off. With maxAge 86400000 and a
				// file stamped two days ago, fileAge is 172800000, which exceeds maxAge, giving
				// STALE; a timestamp in the future gives a negative age and is also stale.
				if(maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				}
				else{
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			else{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch(FileNotFoundException ex){
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		// Returns null when the file is stale, missing, unreadable, cancelled or failed. After
		// cancel or failure the status is ERROR_LOADING; the caller reports a cancel as
		// CANCELLED_LOADING.
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename){
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
		if(playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			// While status is SAVING, onDestroy leaves this file task alone, so a save in progress
			// is not marked cancelled.
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile == null) return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i); // broadcast a save was completed
				// Returning here keeps the success path out of the error report below; an
				// IOException falls through to it.
				return;
			} catch (IOException e){
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null); // couldn't save
	}
	
	/**
	 * commit writes synchronously, so the stored status is already updated before any broadcast
	 * that follows. name() is stored so getStatus can rebuild the constant with valueOf.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager", MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS",status.name());
				editor.commit();
			}
			
		}
	}
	
	/**
	 * The STATUS extra is read from the current field, so callers set the status first.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent i = new Intent();
		i.setAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS", status.name());
		if(filename != null){
			i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null){
			i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}

	// status values are shared through SharedPreferences
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * An EXPANDING status answers true here as well as in isExpanding and isSaving.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gives UNKNOWN when no status was ever stored. A stored value persists across service
	 * instances, and valueOf throws IllegalArgumentException if the text matches no constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager", MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS"))
			status = Enum.valueOf(PlaylistStatus.class, prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The file task is flagged cancelled unless a save is under way; the expander below is
		// cancelled whatever the status.
		if(status != PlaylistStatus.SAVING){
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())){
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		if(expander != null && (expander.isPending() || expander.isRunning())){
			expander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				// With no MAX_AGE extra the limit is 86400000 ms, that is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename,maxAge); // we always attempt to load, to detect if file exists and if it's stale
					// Any of three signals, the cancel flag, a cancelled file task or a cancelled
					// expander, routes to CANCELLED_LOADING instead of a loaded or not-loaded
					// broadcast.
					if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())){ // task was not cancelled

						if(playlist != null){ // file loaded and is not stale
							if(playlist != null){ // broadcast that the file is available
								Intent i = new Intent();
								i.setAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);
								i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",filename);
								sendBroadcast(i);
							}

						}
						else { // file not loaded or is stale => broadcast not loaded
							Intent i = new Intent();
							i.setAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
							i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.STATUS",status.name());
							i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME",filename);
							sendBroadcast(i);
						}

					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}

				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			
			} else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				if(playlist!=null){
					String playlistId = playlist.getId();
					// Each missing resource-id extra defaults to 0.
					int filesArrayId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID",0);
					int titleStringsArrayId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID",0);
					int descStringsArrayId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
					int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
					String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
					boolean saveAfter = false;
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if(!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
						saveAfter = true;
					
					Playlist expandedPlaylist = null;
					if(cancelled){ // cancelled before even starting to expand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.getId()); // couldn't expand
					}
					else if(playlist != null){
						Resources res = getResources();
						if(res != null){
							// Stored in the field so a CANCEL arriving on the main thread can
							// cancel it during build.
							expander = new PlaylistExpander(this, playlist.getId(),playlist.getTitle());
							if(expander != null){
								String[] filesArray = res.getStringArray(filesArrayId);
								String[] titlesArray = res.getStringArray(titleStringsArrayId);
								String[] descArray = res.getStringArray(descStringsArrayId);
								String[] trackTypesArray = res.getStringArray(trackTypesArrayId);

								expandedPlaylist = expander
								.setDescription(playlist.getDescription())
								.setRepeatMode(playlist.getRepeatMode())
								.setShuffleMode(playlist.getShuffleMode())
								.setOwner(playlist.getOwner())
								.addTracks(filesArray, titlesArray, descArray, trackTypesArray)
								.build();
							}
						}
					}

					// Checked after build, so a cancel that lands while tracks are added wins over
					// any playlist built.
					if(expander != null && expander.isCancelled()){ // cancelled while expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId); // couldn't expand
					}
					else if(expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null){
							Intent i = new Intent();
							i.setAction("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST",expandedPlaylist);
							i.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(i);
						}
						// Runs after the EXPANDED broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if(saveAfter) savePlaylist(expandedPlaylist,filename);
					}
					else if(!cancelled){ // a cancel before expanding is reported above
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId); // couldn't expand
					}

				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null); // couldn't expand
				}
			} else if ("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again for valid input and reports ERROR_SAVING for a
				// null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist,filename);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String action = intent.getAction();
			// This runs on the main thread while the worker may be busy, so the flags are set
			// directly rather than queued. super.onStartCommand still queues the CANCEL intent,
			// which onHandleIntent matches to no action.
			if("com.mivorio.dev220232.app214731.Audio21058.PlaylistManager.action.CANCEL".equals(action)){
				cancelled = true;
				if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
				if(expander != null) expander.cancel();
				// Asks the service to stop, which leads to onDestroy cancelling any pending or
				// running file task or expander.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}

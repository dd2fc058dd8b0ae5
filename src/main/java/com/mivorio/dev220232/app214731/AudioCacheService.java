/*
 * Keeps a map of remote audio URIs to local cached files. It runs downloads, deletions, loads and
 * saves of that map by starting the FileDownloader, AudioCacheLoader and AudioCacheSaver services
 * with intents. Results come back as broadcasts to three receivers registered in onCreate, which
 * write this service's package-private state and re-announce outcomes through the broadcast
 * methods at the end. Switching to another cache file takes two steps: queueLoad starts a save of
 * the loaded file, and the saver receiver then loads the pending one. The AudioCache methods
 * forward to the current map and fall back to empty values once onDestroy has set it to null.
 */
package com.mivorio.dev220232.app214731;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Name of the file whose contents are in cache; only the loader receiver sets it, on LOADED.
	 * Empty means nothing has been loaded, and queueLoad then loads without saving first.
	 */
	String loadedFileName = "";
	/**
	 * File that queueLoad wants loaded after the current save finishes; empty when none is
	 * waiting.
	 */
	String pendingFileName = "";
	/**
	 * While a load or save runs, its file name is kept here. loadCache and startSaver refuse to
	 * start a second job for the same name, and the receivers accept results only for it. Both
	 * names stay null until onCreate sets them to empty strings.
	 */
	boolean loading;
	boolean saving;
	String loadingFileName;
	String savingFileName;
	private final Handler handler = new Handler();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Holds one listener: each addStateListener call replaces the previous one.
	 */
	CacheStateListener listener;
	/**
	 * Replaced wholesale by the loader receiver with the map from a finished load, and set to null
	 * in onDestroy, which is why the methods below check it before use.
	 */
	AudioCache cache = new AudioCacheMap();

	public AudioCacheService() {
	}

	/**
	 * This and the AudioCache methods that follow forward to the current map. With no map they
	 * return false, an empty string, CacheItem.empty() or DownloadStatus.NONE, and the setters do
	 * nothing.
	 */
	@Override
	public final boolean containsItem(String from) {
		return (cache != null && cache.containsItem(from));
	}

	@Override
	public final String getFileName() {
		return (cache != null) ? cache.getFileName() : "";
	}

	@Override
	public final CacheItem getCacheItem(String from) {
		return (cache != null) ? cache.getCacheItem(from) : CacheItem.empty();
	}

	@Override
	public final DownloadStatus getState(String from) {
		return (cache != null) ? cache.getState(from) : DownloadStatus.NONE;
	}

	@Override
	public final boolean isComplete(String from) {
		return (cache != null) && cache.isComplete(from);
	}

	@Override
	public final String getUrl(String from) {
		return (cache != null) ? cache.getUrl(from) : "";
	}

	@Override
	public final String getDisplayName(String from) {
		return (cache != null) ? cache.getDisplayName(from) : "";
	}

	@Override
	public final String getFilePath(String from) {
		return (cache != null) ? cache.getFilePath(from) : "";
	}

	/**
	 * Stores the listener on the service, not on the map; the map keeps the CacheChangeListener
	 * attached in onCreate or by the loader receiver.
	 */
	@Override
	public final void addStateListener(CacheStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setPlaybackPosition(String from, int position) {
		if (cache != null) cache.setPlaybackPosition(from, position);
	}

	@Override
	public final void setStateAndPosition(String from, int position, DownloadStatus status) {
		if (cache != null) cache.setStateAndPosition(from, position, status);
	}

	@Override
	public final void setState(String from, DownloadStatus status) {
		if (cache != null) cache.setState(from, status);
	}

	@Override
	public final void setFlagged(String from, boolean flagged) {
		if (cache != null) cache.setFlagged(from, flagged);
	}

	@Override
	public final void setLocation(String from, String location) {
		if (cache != null) cache.setLocation(from, location);
	}

	/**
	 * Returns true when the file is served from cache or a download was requested. Returns false
	 * for a missing URI, no map or unwritable external storage. forceDownload skips the cache
	 * check, and a complete item whose file has vanished also falls through to a new download.
	 */
	public final boolean startDownload(String from, boolean forceDownload, boolean play) {
		if(cache!=null && (from!=null) && from.length()>0) {

			if ((!forceDownload) && cache.isComplete(from)) {
				final String path = cache.getFilePath(from);
				if (new File(path).exists()) {
					// A cache hit marks the item READY and answers with ALREADY_IN_CACHE instead
					// of downloading, carrying AUTOPLAY so a listener can still play it.
					cache.setState(from, DownloadStatus.READY);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", from);
					intent.putExtra("com.mivorio.dev220232.app214731.extra.TO_PATH", path);
					intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", play);
					sendBroadcast(intent);
					return true;
				}
			}
			if (FileUtils.isExternalStorageWritable()) {
				// The item starts as QUEUED; the downloader receiver moves it to DOWNLOADING and
				// then DOWNLOADED as reports arrive.
				cache.setState(from, DownloadStatus.QUEUED);
				new File(cache.getFileName()).mkdirs(); // ensure that all directories exist before initiating download
				final String displayName = cache.getDisplayName(from);
				cache.setLocation(from, displayName);
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", from);
				intent.putExtra("com.mivorio.dev220232.app214731.extra.TO_PATH", cache.getFilePath(from));
				intent.putExtra("com.mivorio.dev220232.app214731.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", play);
				intent.putExtra("com.mivorio.dev220232.app214731.extra.OVERWRITE", false);
				// The downloader is asked to accept audio types, reject text/html responses and
				// not overwrite an existing file.
				final ArrayList<String> badMimes = new ArrayList<String>();
				badMimes.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev220232.app214731.extra.UNACCEPTABLE_MIME_TYPES", badMimes);
				startService(intent);
				return true;
			}
		}
		return false;
	}


	/**
	 * Only an item in DOWNLOADING state gets a cancel request; a QUEUED item is left alone. The
	 * state is not changed here: the receiver sets CANCELLED when the downloader reports back.
	 */
	public final void cancelDownload(String from) {
		if (cache != null && (from != null) && from.length() > 0) {
			final DownloadStatus status = cache.getState(from);
			if (status != DownloadStatus.QUEUED && status == DownloadStatus.DOWNLOADING) {
				final Intent intent = new Intent("com.mivorio.dev220232.app214731.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", from);
				startService(intent);
			}
		}
	}

	/**
	 * Returns true for any complete item, even when its path is empty and nothing is done. Returns
	 * false when storage is not writable or the item is incomplete.
	 */
	public final boolean deleteCached(String from) {
		if(cache!=null && (from!=null) && from.length()>0) {
			if (FileUtils.isExternalStorageWritable()) {
				if (cache.isComplete(from)) {
					final String path = cache.getFilePath(from);
					if(path!=null && path.length()>0) {
						final File f = new File(path);
						if (f.exists()) {
							// An existing file is deleted in the background, and DeleteCallback
							// receives the URI and path for the follow-up.
							FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, from, path));
							task.execute(path);
						}
						else {
							// With the file already gone, the item is reset at once: unflagged and
							// marked READY.
							cache.setFlagged(from, false);
							cache.setState(from, DownloadStatus.READY);
						}
					}
					return true;
				}
      		}
		}
		return false;
	}

	/**
	 * There are three cases. With nothing loaded yet, the file loads directly. A different file is
	 * remembered as pending while the loaded one is saved: with "a.dat" loaded, queueLoad("b.dat")
	 * saves "a.dat" and loads "b.dat" after SAVED. The file already loaded only clears any pending
	 * request.
	 */
	public final void queueLoad(String location) {
		if (location != null && location.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0)
				loadCache(location);
			else if (!location.equals(loadedFileName)) {
				pendingFileName = location;
				startSaver(loadedFileName);
			}
			else
				pendingFileName="";
		}
	}

	/**
	 * A location already being loaded is skipped, so repeated requests start one loader. loading
	 * and loadingFileName are set before startService so the loader receiver can match the reply.
	 */
	final void loadCache(String location) {
		if (location != null && location.length() > 0 && cache != null && !location.equals(loadingFileName))
		{
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", location);
			loading=true;
			loadingFileName = location;
			startService(intent);
			if(location.equals(pendingFileName))
				pendingFileName="";
		}
	}

	/**
	 * The map travels in the intent as a parcelable, so cache must be an AudioCacheMap here. A
	 * second save to the same name is refused while one is in progress.
	 */
	private void startSaver(String location) {
		if (location != null && location.length() > 0 && cache != null && !location.equals(savingFileName)) {
			final Intent intent = new Intent(this, com.mivorio.dev220232.app214731.AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev220232.app214731.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			intent.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", location);
			saving = true;
			savingFileName = location;
			startService(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new WeakBinder(this);
	}

	/**
	 * A missing map or the shared EMPTY map is replaced by a fresh one before the listener is
	 * attached. Each receiver is registered only if not already present, and registering the saver
	 * and loader receivers resets their flags.
	 */
	@Override
	public void onCreate() {
		if(cache==null || cache==AudioCacheMap.EMPTY)
			cache=new AudioCacheMap();
		cache.addStateListener(new CacheChangeListener(this));
		if(downloaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev220232.app214731.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev220232.app214731.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev220232.app214731.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		if (saverReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * From API 33 the receiver is registered as not exported, so broadcasts from other apps cannot
	 * reach it; older releases use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}

	/**
	 * Receivers are unregistered first, which resets savingFileName so the final save below is not
	 * refused as a duplicate. That save must start before cache is nulled, because startSaver
	 * needs the map; its outcome broadcast then finds no receiver here.
	 */
	@Override
	public void onDestroy() {
		if(downloaderReceiver!=null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver=null;
		}
		if(saverReceiver!=null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver=null;
			saving = false;
			savingFileName = "";
		}
		if(loaderReceiver!=null) {
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver=null;
			loading = false;
			loadingFileName = "";
		}
		startSaver(loadedFileName);
		if (cache != null)
			cache.addStateListener(null);
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true; // allow onRebind to be called
	}

	/**
	 * Dispatches on the action; SAVE_CACHE and LOAD_CACHE fall back to the default file name when
	 * FILENAME is absent or empty. START_NOT_STICKY means the system does not restart the service
	 * after killing it unless new start intents arrive.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		final String action = intent.getAction();

		if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.START")) {
			// nothing to do on start
		} else if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.SAVE_CACHE")) {
			String dst = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
			if(dst == null || dst.length()==0)
				dst = "com.mivorio.dev220232.app214731_cache.dat";
			startSaver(dst);
		}
		else if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.LOAD_CACHE")) {
			String src = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
			if(src == null || src.length()==0)
				src = "com.mivorio.dev220232.app214731_cache.dat";
			loadCache(src);
		}
		else if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.SET_ITEM")) {
			// setting single items is not handled here
		}
		else if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD")) {
			// The request's OVERWRITE extra becomes forceDownload, so true re-downloads an item
			// that is already complete.
			startDownload(intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI"),intent.getBooleanExtra("com.mivorio.dev220232.app214731.extra.OVERWRITE",false),intent.getBooleanExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY",false));
		}
		else if (action.equals("com.mivorio.dev220232.app214731.AudioCache.action.DELETE")) {
			deleteCached(intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FROM_URI"));
		}
		return START_NOT_STICKY;
	}

    final void broadcastDownloading(String uri, String path) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }


    /**
     * The status goes out as its enum constant name, for example "DOWNLOADING", under the FILE
     * extra rather than FROM_URI.
     */
    final void broadcastStatusChange(String uri, DownloadStatus status) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev220232.app214731.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev220232.app214731.extra.FILE", uri);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String uri, String path, boolean play) {
		final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", play);
        this.sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String path) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    /**
     * broadcastError, broadcastErrorMessage and broadcastFileError share one ERROR action, so
     * listeners tell them apart only by extras. FILE is empty here, holds the URI next to
     * ERROR_MESSAGE in broadcastErrorMessage, and holds the message text itself in
     * broadcastFileError.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev220232.app214731.extra.FILE", "");
        this.sendBroadcast(intent);
    }

	final void broadcastErrorMessage(String uri, String message) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev220232.app214731.extra.FILE", uri);
		this.sendBroadcast(intent);
	}

	final void broadcastFileError(String message) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev220232.app214731.extra.FILE", message);
		this.sendBroadcast(intent);
	}

	/**
	 * SAVED, LOADED and CANCELLED carry the file name under FILENAME. CANCELLED is sent for both
	 * loader and saver cancellations, so it does not say which job ended.
	 */
	final void broadcastSaved(String file) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}

	final void broadcastCancelled(String file) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev220232.app214731.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}
}

/*
 * On connect takes the cache service from the binder, marks it bound, queues loading this
 * activity's cache file, and starts a new PlaybackStateTask wired to the activity; disconnect
 * clears the flag and reference.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio20870CacheConnection implements ServiceConnection {
	
	final Audio20870 audio;
	
	Audio20870CacheConnection(final Audio20870 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
		audio.cacheServiceBound   = true;
		audio.audioCacheService.queueLoad("Audio20870_cache.dat");
		// A new task is built on each connect because an AsyncTask instance can execute only once.
		audio.playbackStateTask = new PlaybackStateTask();
		audio.playbackStateTask.audio = audio;
		audio.playbackStateTask.execute();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		audio.cacheServiceBound = false;
		audio.audioCacheService = null;
	}
	
}

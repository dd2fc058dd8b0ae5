package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback that is used to handle the connection to the AudioCacheService.
 *  
 */
final class CacheServiceConnection4 implements ServiceConnection {
	final Audio21058 audio;

	CacheServiceConnection4(Audio21058 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get the service instance
		WeakBinder binder = (WeakBinder) service;
		// getTarget() must return a service here, since queueLoad is called on it without a null
		// check.
		audio.audioCacheService = (AudioCacheService) binder.getTarget();
		audio.cacheServiceBound = true;
		audio.audioCacheService.queueLoad("Audio21058_cache.dat");
		audio.refreshTask = new CacheRefreshTask();
		audio.refreshTask.activity = audio;
		audio.refreshTask.execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The flag and the activity's cache-service data are cleared together.
		audio.cacheServiceBound = false;
		audio.audioCacheService = null;
	}
}

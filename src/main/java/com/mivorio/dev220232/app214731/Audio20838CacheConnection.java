/*
 * Connects the activity to the cache service: on connect it takes the service from the binder,
 * marks it bound, queues loading the cache file and starts a sync; disconnect clears both.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio20838CacheConnection implements ServiceConnection {
	
	final Audio20838 audio;
	
	Audio20838CacheConnection(final Audio20838 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a WeakBinder wrapping an AudioCacheService, or these casts throw.
		audio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
		audio.cacheBound   = true;
		audio.audioCacheService.queueLoad("Audio20838_cache.dat");
		audio.syncCache();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		audio.cacheBound = false;
		audio.audioCacheService = null;
	}
	
}

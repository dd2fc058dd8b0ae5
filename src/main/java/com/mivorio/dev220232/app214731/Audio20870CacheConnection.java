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
		// The binder must be a WeakBinder wrapping an AudioCacheService, or the cast throws.
		audio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
		audio.cacheBound   = true;
		// This file name belongs to this class. Other classes load their own cache file.
		audio.cacheService.queueLoad("Audio20870_cache.dat");
		audio.getPrefsWraper();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		audio.cacheBound = false;
		audio.killCacheCallbacks();
		audio.getPrefsWraper();
	}
	
}

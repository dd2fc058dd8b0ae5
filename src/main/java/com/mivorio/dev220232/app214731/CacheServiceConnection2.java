/*
 * Receives the audio cache service binding for an Audio20872 screen and copies the service
 * reference and bound state into that activity's fields. On connect it unwraps the WeakBinder and
 * sets the flag, then queues the cache file load and asks the activity to sync. On disconnect it
 * clears both fields, so code that checks cacheService for null stops using it.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio20872 audio;

    CacheServiceConnection2(Audio20872 audio) {
        this.audio = audio;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder whose target is an AudioCacheService, or this cast
        // throws ClassCastException.
        audio.cacheService = (AudioCacheService) ((WeakBinder)service).getTarget();
        audio.cacheServiceBound = true;
        // Loading starts only after the service reference and the bound flag are set.
        audio.cacheService.queueLoad("Audio20872_cache.dat");
        audio.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the reference, so any reader that checks the flag first sees
        // the service as unbound before the reference is nulled.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
    }

}

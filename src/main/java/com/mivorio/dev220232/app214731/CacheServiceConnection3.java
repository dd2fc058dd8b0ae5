/*
 * Binds Audio21056 to its cache service. On connect it unwraps the service from the WeakBinder,
 * marks it bound, queues loading of the activity's cache file and then calls syncCache. On
 * disconnect it clears both the flag and the reference.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio21056 activity;

        CacheServiceConnection3(Audio21056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a WeakBinder whose target is an AudioCacheService, or a cast throws.
        activity.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        activity.cacheServiceBound = true;
        activity.audioCacheService.queueLoad("Audio21056_cache.dat");
        activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}

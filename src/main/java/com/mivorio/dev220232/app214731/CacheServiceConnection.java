/*
 * Stores the bound cache service on the activity, queues a load of the cache data file and then
 * calls syncCache. Disconnecting clears both the bound flag and the service reference.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio20837 activity;
    CacheServiceConnection(Audio20837 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.activity.cacheService = ((AudioCacheService)((WeakBinder)service).getTarget());
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.queueLoad("Audio20837_cache.dat");
        this.activity.syncCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.activity.cacheServiceBound = false;
        // After a disconnect the field reads null, so callers can test it before using the
        // service.
        this.activity.cacheService = null;
    }
}

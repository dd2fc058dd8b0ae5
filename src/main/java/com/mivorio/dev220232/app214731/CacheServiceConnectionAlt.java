package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the cache service and queues loading of this activity's cache file. On
 * disconnect, clears cacheServiceBound and releases the service.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio21057 activity;

        CacheServiceConnectionAlt(Audio21057 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        activity.cacheServiceBound = true;
        activity.audioCacheService.queueLoad("Audio21057_cache.dat");
        activity.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}

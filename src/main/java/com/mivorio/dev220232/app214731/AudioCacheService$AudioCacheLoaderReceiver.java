/*
 * Listens for the cache loader's outcome broadcasts and applies them to the owning
 * AudioCacheService. LOADED, CANCELLED and ERROR are each acted on only when the FILENAME extra
 * equals the service's loadingFileName. Each accepted outcome ends by clearing loading and
 * loadingFileName. LOADED also swaps the service's cache for the map carried in the intent and
 * re-announces the result through the service's own broadcast.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
                                                                                                                                                 /**
                                                                                                                                                  * Shared with the service: this receiver writes its
                                                                                                                                                  * loadedFileName, pendingFileName, cache, loading
                                                                                                                                                  * and loadingFileName fields directly.
                                                                                                                                                  */
                                                                                                                                                 final AudioCacheService service;


    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
            // A stale result is dropped. If loadCache("b.dat") is called while "a.dat" is still
            // loading, a later LOADED for "a.dat" no longer matches and leaves the cache
            // untouched.
            if (file != null && file.equals(service.loadingFileName)) {
                service.loadedFileName = file;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev220232.app214731.extra.AUDIO_CACHE");
				// A queued request for the file that just arrived is already met, so it is cleared
				// to stop the saver receiver from loading the same file again.
				if(file.equals(service.pendingFileName))
					service.pendingFileName = "";
				// Attached to the newly received map so its state changes reach the service, as
				// onCreate does for the initial map.
				service.cache.addStateListener(new CacheChangeListener(service));
                service.broadcastLoaded(file);
				service.loading = false;
				service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
            if (file != null && file.equals(service.loadingFileName)) {
                service.broadcastCancelled(file);
				service.loading = false;
				service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev220232.app214731.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
            if (file != null && file.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
            }
        }
    }
}

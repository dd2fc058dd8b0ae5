/*
 * Listens for the cache saver's outcome broadcasts. Once the save named in the service's
 * savingFileName ends, it clears the saving state and starts any load that queueLoad deferred.
 * SAVED, CANCELLED and ERROR are handled alike apart from the broadcast they forward, so a load
 * waiting in pendingFileName proceeds even when the save failed or was cancelled.
 */
package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
                                                                                                                                                 final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
			// Results for a save other than the current one are ignored, so a late reply cannot
			// clear the flags of a newer save.
			if (file != null && file.equals(service.savingFileName)) {
				service.broadcastSaved(file);
				service.saving = false;
				service.savingFileName = "";
				// This is the second half of switching files: queueLoad("b.dat") with "a.dat"
				// loaded stores "b.dat" as pending and saves "a.dat". The SAVED for "a.dat" then
				// starts loading "b.dat".
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
        } else if ("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
            if (file != null && file.equals(service.savingFileName)) {
                service.broadcastCancelled(file);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
        } else if ("com.mivorio.dev220232.app214731.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev220232.app214731.extra.FILENAME");
            if (file != null && file.equals(service.savingFileName)) {
				service.broadcastError();
 				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
        }
    }
}

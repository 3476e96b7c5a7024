/*
 * Handles replies from the cache loader service for AudioCacheService, and acts only on the file
 * named in the service's loadingName, so replies for an abandoned or superseded load are ignored.
 * On success it swaps the service's map for the loaded one, clears a matching pending name and
 * re-broadcasts the result. Cancellation and errors are passed on as well. Each reply it handles
 * ends with the service's loading state reset to idle.
 */
package com.pelvolix.ray.aarab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * Owning service, whose package-private load fields this receiver reads and resets.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            // Example: with loadingName "b.dat", a LOADED reply for "a.dat" falls straight through
            // to the return and changes nothing.
            if (file != null && file.equals(this.service.loadingName)) {
                this.service.loadedName = file;
                // The loaded map replaces the service's store wholesale, so entries in the
                // previous map are no longer reachable through the service.
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.pelvolix.ray.aarab.extra.AUDIO_CACHE");
                if (file.equals(this.service.pendingName)) {
                    this.service.pendingName = "";
                }
                this.service.cache.setListener(new MapListener(this));
                // The loaded broadcast goes out while loadingName still holds the file; the idle
                // reset follows it.
                this.service.broadcastLoaded(file);
                this.service.loading = false;
                this.service.loadingName = "";
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            if (file != null && file.equals(this.service.loadingName)) {
                this.service.broadcastCancelled(file);
                this.service.loading = false;
                this.service.loadingName = "";
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            if (file != null && file.equals(this.service.loadingName)) {
                this.service.broadcastGenericError();
                this.service.loading = false;
                this.service.loadingName = "";
            }
        }
    }
}

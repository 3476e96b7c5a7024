package com.pelvolix.ray.aarab;

import android.os.Binder;

/**
 * Handed to clients that bind AudioCacheService in the same process.
 */
public class LocalBinder extends Binder {
    private final AudioCacheService service;

    LocalBinder(AudioCacheService service) {
        this.service = service;
    }

    public AudioCacheService getService() {
        return service;
    }
}

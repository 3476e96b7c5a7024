package com.pelvolix.ray.aarab;

/**
 * The listener set on a map that AudioCacheLoader has just loaded.
 */
class MapListener extends ServiceListener {
    MapListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}

package com.pelvolix.ray.aarab;

/**
 * Told of every status change of a cache entry.
 */
public interface CacheListener {
    void onStatusChanged(String audioFile, CacheStatus status);
}

package com.pelvolix.ray.aarab;

/**
 * The state of one entry of the audio cache.
 */
public enum CacheStatus {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR
}

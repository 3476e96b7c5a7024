package com.pelvolix.ray.aarab;

/**
 * A map of audio URLs to their cached files. AudioCacheMap holds the entries; AudioCacheService
 * forwards each call to the store it owns.
 */
public interface CacheStore {
    void setListener(CacheListener listener);

    boolean isCached(String audioFile);

    CacheItem getItem(String audioFile);

    CacheStatus getStatus(String audioFile);

    String getPath(String audioFile);

    String getName(String audioFile);

    String getCachePath();

    String createPath(String audioFile);

    void setProgress(String audioFile, int percent);

    void setStatus(String audioFile, CacheStatus status);

    boolean hasItem(String audioFile);

    void setPath(String audioFile, String path);

    void markDownloaded(String audioFile, boolean downloaded);

    void putItem(String audioFile, int percent, CacheStatus status);
}

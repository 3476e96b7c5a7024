package com.pelvolix.ray.aarab;

/**
 * One entry of the audio cache: where its file is, how far its download got, its status and
 * whether the file was downloaded.
 */
public class CacheItem {
    public String path;
    public int percent;
    public CacheStatus status;
    public boolean downloaded;

    CacheItem(String path, int percent, CacheStatus status, boolean downloaded) {
        this.path = path;
        this.percent = percent;
        this.status = status;
        this.downloaded = downloaded;
    }

    /**
     * The neutral entry, read for a URL the cache does not hold.
     */
    public static CacheItem empty() {
        return new CacheItem("", 0, CacheStatus.NONE, false);
    }
}

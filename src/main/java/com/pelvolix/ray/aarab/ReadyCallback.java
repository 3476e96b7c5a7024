package com.pelvolix.ray.aarab;

/**
 * Ends deleteCache once FileCheckTask has tried to remove the file.
 */
class ReadyCallback {
    private final AudioCacheService service;
    private final String from;
    private final String destFile;

    ReadyCallback(AudioCacheService service, String from, String destFile) {
        this.service = service;
        this.from = from;
        this.destFile = destFile;
    }

    void onReady(boolean deleted) {
        if (deleted) {
            service.markDownloaded(from, false);
            service.setStatus(from, CacheStatus.READY);
            service.broadcastDeleted(from, destFile);
        }
        else {
            service.broadcastErrorMessage(from, service.getString(R.string.error_deleting_file));
        }
    }
}

package com.pelvolix.ray.aarab;

/**
 * The cache's own listener: broadcasts each status change and hands it on to the client's
 * listener, if one is set.
 */
class ServiceListener implements CacheListener {
    final AudioCacheService service;

    ServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String audioFile, CacheStatus status) {
        service.broadcastStatus(audioFile, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(audioFile, status);
        }
    }
}

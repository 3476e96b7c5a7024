/*
 * Maps replies from the file downloader service onto cache entries of AudioCacheService, keyed by
 * the FROM_URI extra. Replies for a null, empty or unknown uri are ignored, so downloads of files
 * without an entry leave the cache alone. Progress and completion update the entry's status and
 * are re-broadcast with the destination path. Cancellation only changes the status, and an error
 * sets ERROR and then broadcasts either the downloader's message or a generic error.
 */
package com.pelvolix.ray.aarab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Owning service, whose cache map this receiver updates and whose broadcast helpers it calls.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This branch has no return, so the checks below run as well; none of them matches the
        // DOWNLOADING action.
        if ("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uriString = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
            // The && short-circuits, so hasItem is never called with a null or empty uri.
            if (uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
                // TO_PATH may be missing; it is passed on as it arrives, possibly null.
                String toPath = intent.getStringExtra("com.pelvolix.ray.aarab.extra.TO_PATH");
                this.service.cache.setStatus(uriString, CacheStatus.DOWNLOADING);
                this.service.broadcastDownloading(uriString, toPath);
            }
        }
        if ("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uriString = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
                String toPath = intent.getStringExtra("com.pelvolix.ray.aarab.extra.TO_PATH");
                // The entry is marked downloaded before its status becomes DOWNLOADED, so both are
                // set by the time the re-broadcast goes out.
                this.service.cache.markDownloaded(uriString, true);
                this.service.cache.setStatus(uriString, CacheStatus.DOWNLOADED);
                // AUTOPLAY comes back from the downloader, which received it from startDownload;
                // it defaults to false when absent.
                boolean autoplay = intent.getBooleanExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(uriString, toPath, autoplay);
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uriString = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
                // Cancellation sends no broadcast of its own; only the entry's status changes.
                this.service.cache.setStatus(uriString, CacheStatus.CANCELLED);
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.FileDownloader.broadcast.ERROR".equals(action)) {
            String uriString = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
                this.service.cache.setStatus(uriString, CacheStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.pelvolix.ray.aarab.extra.ERROR_MESSAGE");
                // An empty message counts as no message and yields the generic error instead.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastFileError(errorMessage);
                    return;
                } else {
                    this.service.broadcastGenericError();
                    return;
                }
            }
        }
    }
}

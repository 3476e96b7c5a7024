/*
 * Handles replies from the cache saver service, and acts only on the file named in the service's
 * savingName. Every outcome, whether saved, cancelled or failed, is re-broadcast and resets the
 * saving state. It then starts any pending load, so a cache switch goes ahead even when saving the
 * old cache does not succeed.
 */
package com.pelvolix.ray.aarab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Owning service, whose package-private save and pending fields this receiver reads and
     * resets.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            // Replies for another file are ignored, such as those for an earlier save whose
            // savingName startSave has since replaced.
            if (filename != null && filename.equals(this.service.savingName)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingName = "";
                // Example: switchCache("b.dat") with "a.dat" loaded sets pendingName to "b.dat"
                // and saves "a.dat"; this reply for "a.dat" then starts the load of "b.dat".
                if (this.service.pendingName != null && this.service.pendingName.length() > 0) {
                    this.service.startLoad(this.service.pendingName);
                    // startLoad already clears pendingName when it starts a load; clearing it here
                    // also covers the case where startLoad skipped the file because it was already
                    // loading.
                    this.service.pendingName = "";
                }
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingName)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingName = "";
                // Same pending-load hand-off as after a successful save, so a cancelled save does
                // not block the switch.
                if (this.service.pendingName != null && this.service.pendingName.length() > 0) {
                    this.service.startLoad(this.service.pendingName);
                    this.service.pendingName = "";
                }
            }
            return;
        }
        if ("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingName)) {
                this.service.broadcastGenericError();
                this.service.saving = false;
                this.service.savingName = "";
                if (this.service.pendingName != null && this.service.pendingName.length() > 0) {
                    this.service.startLoad(this.service.pendingName);
                    this.service.pendingName = "";
                }
            }
        }
    }
}

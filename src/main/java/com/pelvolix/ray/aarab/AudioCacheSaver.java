package com.pelvolix.ray.aarab;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and answers SAVED, or ERROR when
 * the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.pelvolix.ray.aarab.extra.AUDIO_CACHE");
        String action = "com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.SAVED";
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            map.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.ERROR";
        } finally {
            parcel.recycle();
        }
        Intent broadcast = new Intent();
        broadcast.setAction(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}

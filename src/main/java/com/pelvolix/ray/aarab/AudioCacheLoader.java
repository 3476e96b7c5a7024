package com.pelvolix.ray.aarab;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME back into an AudioCacheMap and answers LOADED with it; a
 * file that does not exist yet loads as an empty map. A read that fails answers ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        try {
            AudioCacheMap map = new AudioCacheMap();
            File file = getFileStreamPath(filename);
            if (file.exists()) {
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
                    in.readFully(data);
                }
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(data, 0, data.length);
                    parcel.setDataPosition(0);
                    map = AudioCacheMap.CREATOR.createFromParcel(parcel);
                } finally {
                    parcel.recycle();
                }
            }
            broadcast.setAction("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.LOADED");
            broadcast.putExtra("com.pelvolix.ray.aarab.extra.AUDIO_CACHE", map);
        } catch (IOException | RuntimeException e) {
            // a file that cannot be read, or whose contents are not a saved map
            e.printStackTrace();
            broadcast.setAction("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(broadcast);
    }
}

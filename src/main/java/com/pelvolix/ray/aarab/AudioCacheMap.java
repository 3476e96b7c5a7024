package com.pelvolix.ray.aarab;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The entries of the audio cache, keyed by audio URL. A URL the map does not hold reads as the
 * neutral values (NONE, "", not cached); a setter adds the entry first when it is missing. The
 * entries travel in a Parcel, the listener does not.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    private AudioCacheMap(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String audioFile = in.readString();
            String path = in.readString();
            int percent = in.readInt();
            CacheStatus status = CacheStatus.valueOf(in.readString());
            boolean downloaded = in.readInt() != 0;
            items.put(audioFile, new CacheItem(path, percent, status, downloaded));
        }
    }

    private CacheItem item(String audioFile) {
        CacheItem item = items.get(audioFile);
        if (item == null) {
            item = CacheItem.empty();
            items.put(audioFile, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCached(String audioFile) {
        CacheItem item = items.get(audioFile);
        return item != null && item.downloaded;
    }

    @Override
    public CacheItem getItem(String audioFile) {
        CacheItem item = items.get(audioFile);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public CacheStatus getStatus(String audioFile) {
        return getItem(audioFile).status;
    }

    @Override
    public String getPath(String audioFile) {
        return getItem(audioFile).path;
    }

    @Override
    public String getName(String audioFile) {
        return new File(getPath(audioFile)).getName();
    }

    /**
     * The app's folder for cached audio on external storage.
     */
    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.pelvolix.ray.aarab/audio").getAbsolutePath();
    }

    /**
     * A file in the cache folder named after the URL, with every character that a file name
     * cannot safely hold replaced by '_'.
     */
    @Override
    public String createPath(String audioFile) {
        return new File(getCachePath(), audioFile.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
    }

    @Override
    public void setProgress(String audioFile, int percent) {
        item(audioFile).percent = percent;
    }

    @Override
    public void setStatus(String audioFile, CacheStatus status) {
        item(audioFile).status = status;
        if (listener != null) {
            listener.onStatusChanged(audioFile, status);
        }
    }

    @Override
    public boolean hasItem(String audioFile) {
        return items.containsKey(audioFile);
    }

    @Override
    public void setPath(String audioFile, String path) {
        item(audioFile).path = path;
    }

    @Override
    public void markDownloaded(String audioFile, boolean downloaded) {
        item(audioFile).downloaded = downloaded;
    }

    @Override
    public void putItem(String audioFile, int percent, CacheStatus status) {
        setProgress(audioFile, percent);
        setStatus(audioFile, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeInt(item.percent);
            out.writeString(item.status.name());
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap(in);
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}

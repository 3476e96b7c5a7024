/*
 * Keeps the audio cache map, starts background services that download files and save or load that
 * map, and turns their replies into its own broadcasts. Callers reach it through onStartCommand
 * actions or by calling its methods directly, the CacheStore methods as well as switchCache,
 * startDownload, cancelDownload and deleteCache. The three receivers registered in onCreate share
 * its package-private fields: loadingName and savingName mark the file in progress, and
 * pendingName holds a cache to load once the current save ends. onDestroy saves the loaded cache
 * before dropping the map.
 */
package com.pelvolix.ray.aarab;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding to the map held in cache, so clients can use the service
 * itself as the store.
 */
public class AudioCacheService extends Service implements CacheStore {
    /**
     * Actions handled by onStartCommand; START and SET_ITEM are accepted but change nothing.
     */
    private final static String ACTION_START = "com.pelvolix.ray.aarab.AudioCache.action.START";
    private final static String ACTION_SAVE_CACHE = "com.pelvolix.ray.aarab.AudioCache.action.SAVE_CACHE";
    private final static String ACTION_LOAD_CACHE = "com.pelvolix.ray.aarab.AudioCache.action.LOAD_CACHE";
    private final static String ACTION_SET_ITEM = "com.pelvolix.ray.aarab.AudioCache.action.SET_ITEM";
    private final static String ACTION_DOWNLOAD = "com.pelvolix.ray.aarab.AudioCache.action.DOWNLOAD";
    private final static String ACTION_DELETE = "com.pelvolix.ray.aarab.AudioCache.action.DELETE";
    /**
     * Actions of the broadcasts the service sends back; each of them is sent with CATEGORY_DEFAULT
     * added.
     */
    private final static String BROADCAST_ERROR = "com.pelvolix.ray.aarab.AudioCache.broadcast.ERROR";
    private final static String BROADCAST_STATUS_CHANGE = "com.pelvolix.ray.aarab.AudioCache.broadcast.STATUS_CHANGE";
    private final static String BROADCAST_DOWNLOADED = "com.pelvolix.ray.aarab.AudioCache.broadcast.DOWNLOADED";
    private final static String BROADCAST_ALREADY_IN_CACHE = "com.pelvolix.ray.aarab.AudioCache.broadcast.ALREADY_IN_CACHE";
    private final static String BROADCAST_DOWNLOADING = "com.pelvolix.ray.aarab.AudioCache.broadcast.DOWNLOADING";
    private final static String BROADCAST_DELETED = "com.pelvolix.ray.aarab.AudioCache.broadcast.DELETED";

    /**
     * The live map; it is replaced wholesale when a load completes and set to null in onDestroy,
     * which is why every delegating method checks it first.
     */
    CacheStore cache;
    /**
     * Name of the cache file whose contents are in cache; it stays empty until something assigns
     * it, and onDestroy saves under this name.
     */
    String loadedName;
    /**
     * Cache file to load once the running save finishes; set by switchCache, consumed by the saver
     * receiver, and empty when nothing is waiting.
     */
    String pendingName;
    /**
     * Files currently being loaded and saved, empty when idle; the receivers drop replies whose
     * FILENAME differs, and startLoad and startSave skip a file that already matches.
     */
    String loadingName;
    String savingName;
    CacheListener listener;
    /**
     * Set together with loadingName and savingName, and cleared when the matching reply arrives or
     * in onDestroy.
     */
    boolean loading;
    boolean saving;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * service.
     */
    private final Handler handler;
    /**
     * Each receiver stays null until onCreate registers it and returns to null in onDestroy; the
     * null checks keep a receiver from being registered twice.
     */
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    
    /**
     * Starts with an empty map and empty names so the CacheStore methods work before onCreate;
     * loadingName and savingName are first set in onCreate.
     */
    public AudioCacheService() {
        super();
        loadedName = "";
        pendingName = "";
        cache = new AudioCacheMap();
        handler = new Handler();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onCreate() {
        // A missing map, or the shared AudioCacheMap.EMPTY instance, is replaced with a fresh map
        // before a listener is attached to it.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // This listener stays on the map only until a completed load replaces the map; the loader
        // receiver then attaches a MapListener to the new one.
        cache.setListener(new ServiceListener(this));
        // Each receiver listens for every reply action of one helper service: FileDownloader,
        // AudioCacheSaver and AudioCacheLoader in that order.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilters = new IntentFilter("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilters.addAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilters.addAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.CANCELLED");
            downloaderFilters.addAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.ERROR");
            downloaderFilters.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            registerAppReceiver(downloaderReceiver, downloaderFilters);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilters = new IntentFilter("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.SAVED");
            saverFilters.addAction("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.CANCELLED");
            saverFilters.addAction("com.pelvolix.ray.aarab.AudioCacheSaver.broadcast.ERROR");
            saverFilters.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            registerAppReceiver(saverReceiver, saverFilters);
            // The saving state starts idle only together with registering the receiver that would
            // later clear it.
            saving = false;
            savingName = "";
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilters = new IntentFilter("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.LOADED");
            loaderFilters.addAction("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilters.addAction("com.pelvolix.ray.aarab.AudioCacheLoader.broadcast.ERROR");
            loaderFilters.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            registerAppReceiver(loaderReceiver, loaderFilters);
            loading = false;
            loadingName = "";
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Tiramisu and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it; older releases take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so replies arriving after this point are no longer
        // handled.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingName = "";
        }
        // Must run before cache is set to null: startSave puts the map into the save intent and
        // does nothing when cache is null or loadedName is empty. savingName was just reset, so
        // the duplicate check does not skip this save.
        startSave(loadedName);
        if (cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // ACTION_START only brings the service up; onCreate has already registered the receivers.
        final String action = intent.getAction();
        if (!action.equals(ACTION_START)) {
            if (action.equals(ACTION_SAVE_CACHE)) {
                String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
                // A missing or empty FILENAME falls back to the default cache file, so a bare
                // SAVE_CACHE or LOAD_CACHE request still names a file.
                if (filename == null || filename.length() == 0) {
                    filename = "com.pelvolix.ray.aarab_cache.dat";
                }
                startSave(filename);
            }
            else if (action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.pelvolix.ray.aarab_cache.dat";
                }
                startLoad(filename);
            }
            else if (action.equals(ACTION_SET_ITEM)) {
                // nothing is done for this action
            }
            else if (action.equals(ACTION_DOWNLOAD)) {
                final String from = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
                // Missing booleans default to false, so a plain request neither overwrites a
                // cached copy nor autoplays.
                final boolean overwrite = intent.getBooleanExtra("com.pelvolix.ray.aarab.extra.OVERWRITE", false);
                final boolean autoplay = intent.getBooleanExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", false);
                startDownload(from, overwrite, autoplay);
            }
            else if (action.equals(ACTION_DELETE)) {
                final String target = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
                // The boolean result of deleteCache is dropped here; callers of this action learn
                // the outcome only through broadcasts.
                deleteCache(target);
            }
        }
        // Not sticky: if the process is killed, the system does not recreate the service on its
        // own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    // cache interface
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }
    /**
     * After onDestroy cache is null, so this and the following delegations return neutral values
     * such as false, an empty item, NONE or an empty string, or do nothing, instead of throwing.
     */
    @Override
    public final boolean isCached(String audioFile) {
        return cache != null ? cache.isCached(audioFile) : false;
    }

    @Override
    public final CacheItem getItem(String audioFile) {
        return cache != null ? cache.getItem(audioFile) : CacheItem.empty();
    }

    @Override
    public final CacheStatus getStatus(String audioFile) {
        return cache != null ? cache.getStatus(audioFile) : CacheStatus.NONE;
    }

    @Override
    public final String getPath(String audioFile) {
        return cache != null ? cache.getPath(audioFile) : "";
    }

    @Override
    public final String getName(String audioFile) {
        return cache != null ? cache.getName(audioFile) : "";
    }

    @Override
    public final String getCachePath() {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final String createPath(String audioFile) {
        return cache != null ? cache.createPath(audioFile) : "";
    }
    @Override
    public final void setProgress(String audioFile, int percent) {
        if (cache != null) {
            cache.setProgress(audioFile, percent);
        }
    }
    @Override
    public final void setStatus(String audioFile, CacheStatus status) {
        if (cache != null) {
            cache.setStatus(audioFile, status);
        }
    }

    @Override
    public final boolean hasItem(String audioFile) {
        return cache != null ? cache.hasItem(audioFile) : false;
    }

    @Override
    public final void setPath(String audioFile, String path) {
        if (cache != null) {
            cache.setPath(audioFile, path);
        }
    }
    @Override
    public final void markDownloaded(String audioFile, boolean downloaded) {
        if (cache != null) {
            cache.markDownloaded(audioFile, downloaded);
        }
    }
    @Override
    public final void putItem(String audioFile, int percent, CacheStatus status) {
        if (cache != null) {
            cache.putItem(audioFile, percent, status);
        }
    }

    // audio cache map service methods

    public final void switchCache(final String newCacheName) {
        // A null or empty name is ignored. Otherwise the first load starts directly, while a
        // switch away from a loaded cache saves it first.
        if (newCacheName != null && newCacheName.length() > 0) {
            if (loadedName == null || loadedName.length() == 0) {
                // no cache loaded yet, just start the load process
                startLoad(newCacheName);
            }
            else {
                // Example: loadedName "a.dat", switchCache("b.dat") sets pendingName to "b.dat"
                // and saves "a.dat"; the saver receiver then loads "b.dat" once the save reply
                // arrives.
                if (!newCacheName.equals(loadedName)) {
                    // save the current cache first, the new one is loaded afterwards
                    pendingName = newCacheName;
                    startSave(loadedName);
                }
                else {
                    // this is already the loaded cache
                    pendingName = "";
                }
            }
        }
    }

    /**
     * Returns true when a download service was started or an existing cached file was reported;
     * returns false when cache is null, from is empty, or there is no network and no usable copy.
     * Example: overwrite false, from cached and its file present gives status READY, an
     * ALREADY_IN_CACHE broadcast and true, with no network check.
     */
    public final boolean startDownload(final String from, final boolean overwrite, final boolean autoplay) {
        boolean download_was_started = false;
        if (cache != null) {
            if (from != null && from.length() > 0) {
                // check for a previous cached copy of this file
                boolean previous_download_present = false;
                // With overwrite set, the cached copy is ignored and a fresh download is queued
                // under a newly created path.
                if (!overwrite && cache.isCached(from)) {
                    // check for an existing file
                    final String destFile = cache.getPath(from);
                    File check = new File(destFile);
                    // A cached entry whose file is gone from disk is downloaded again rather than
                    // reported.
                    if (check.exists()) {
                        previous_download_present = true;
                        cache.setStatus(from, CacheStatus.READY);
                        // already cached: report it instead of downloading
                        final Intent exists = new Intent();
                        exists.setAction(BROADCAST_ALREADY_IN_CACHE);
                        exists.addCategory(Intent.CATEGORY_DEFAULT);
                        exists.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", from);
                        exists.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", destFile);
                        exists.putExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", autoplay);
                        sendBroadcast(exists);
                        download_was_started = true;
                    }
                }
                // else -- no usable cached copy
                if (!previous_download_present) {
                    // Without a network the request is dropped: no status changes and false is
                    // returned.
                    final boolean connected = NetworkUtil.isAvailable();
                    if (connected) {
                        // first set the cache status to queued
                        cache.setStatus(from, CacheStatus.QUEUED);
                        // setup a queued download to run
                        File cacheDir = new File(cache.getCachePath());
                        // Creates the cache directory so the downloader can write into it; the
                        // result of mkdirs, false when the directory already exists, is ignored.
                        cacheDir.mkdirs();
                        // The new destination is stored in the entry first, and the intent reads
                        // it back through getPath.
                        final String destFile = cache.createPath(from);
                        cache.setPath(from, destFile);
                        Intent download = new Intent(AudioCacheService.this, FileDownloader.class);
                        download.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", from);
                        download.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", cache.getPath(from));
                        download.putExtra("com.pelvolix.ray.aarab.extra.ACCEPT_HEADER", "audio/*");
                        download.putExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", autoplay);
                        // The downloader always gets false here, whatever the caller passed,
                        // because the overwrite choice was applied above.
                        download.putExtra("com.pelvolix.ray.aarab.extra.OVERWRITE", false);
                        ArrayList<String> bad_mime_types = new ArrayList<>();
                        bad_mime_types.add("text/html");
                        download.putStringArrayListExtra("com.pelvolix.ray.aarab.extra.UNACCEPTABLE_MIME_TYPES", bad_mime_types);
                        startService(download);
                        download_was_started = true;
                    }
                }
            }
        }
        return download_was_started;
    }

    /**
     * Only an entry in DOWNLOADING state gets a CANCEL request sent to FileDownloader. QUEUED and
     * every other state, a null map, and a null or empty name leave things unchanged.
     */
    public final void cancelDownload(final String from) {
        if (cache != null) {
            if (from != null) {
                if (from.length() > 0) {
                    CacheStatus status = cache.getStatus(from);
                    if (status != CacheStatus.QUEUED) {
                        if (status == CacheStatus.DOWNLOADING) {
                            Intent cancel = new Intent("com.pelvolix.ray.aarab.FileDownloader.action.CANCEL", null, AudioCacheService.this, FileDownloader.class);
                            cancel.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", from);
                            startService(cancel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever a network is available and from is cached, even if its path is empty;
     * the file check runs asynchronously, so true does not mean the file is already gone.
     */
    public final boolean deleteCache(final String from) {
        boolean success = false;
        if (cache != null) {
            if (from != null && from.length() > 0) {
                // A cached entry is handled only while a network is available; otherwise false is
                // returned and nothing changes.
                final boolean connected = NetworkUtil.isAvailable();
                if (connected) {
                    if (cache.isCached(from)) {
                        success = true;
                        final String destFile = cache.getPath(from);
                        if (destFile != null && destFile.length() > 0) {
                            final File check = new File(destFile);
                            if (check.exists()) {
                                // the file is checked and removed in the background
                                final FileCheckTask checkFile = new FileCheckTask(new ReadyCallback(this, from, destFile));
                                checkFile.execute(destFile);
                            }
                            else {
                                // it's gone already
                                cache.markDownloaded(from, false);
                                // With no file left to check, the downloaded mark is cleared and
                                // READY is set at once.
                                cache.setStatus(from, CacheStatus.READY);
                            }
                        }
                    }
                    // else - not in cache -- can't delete
                }
            }
        }
        return success;
    }

    /**
     * Each broadcast helper sends an implicit intent with CATEGORY_DEFAULT, and listeners tell
     * files apart by the FILE, FROM_URI or FILENAME extra.
     */
    final void broadcastErrorMessage(final String audioFile, final String message) {
        final Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.pelvolix.ray.aarab.extra.ERROR_MESSAGE", message);
        error.putExtra("com.pelvolix.ray.aarab.extra.FILE", audioFile);
        sendBroadcast(error);
    }

    final void broadcastStatus(final String audioFile, final CacheStatus cacheStatus) {
        final Intent changed = new Intent();
        changed.setAction(BROADCAST_STATUS_CHANGE);
        changed.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so receivers can rebuild it with
        // CacheStatus.valueOf.
        changed.putExtra("com.pelvolix.ray.aarab.extra.STATUS", cacheStatus.name());
        changed.putExtra("com.pelvolix.ray.aarab.extra.FILE", audioFile);
        sendBroadcast(changed);
    }

    final void broadcastDownloading(final String fromUri, final String destFile) {
        final Intent downloading = new Intent();
        downloading.setAction(BROADCAST_DOWNLOADING);
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
        downloading.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", destFile);
        sendBroadcast(downloading);
    }

    final void broadcastDownloaded(final String fromUri, final String destFile, final boolean autoplay) {
        final Intent downloaded = new Intent();
        downloaded.setAction(BROADCAST_DOWNLOADED);
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
        downloaded.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", destFile);
        downloaded.putExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloaded);
    }
    final void broadcastDeleted(final String fromUri, final String destFile) {
        final Intent deleted = new Intent();
        deleted.setAction(BROADCAST_DELETED);
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
        deleted.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", destFile);
        sendBroadcast(deleted);
    }
    
    /**
     * Carries an empty FILE and no ERROR_MESSAGE, which tells it apart from broadcastErrorMessage.
     */
    final void broadcastGenericError() {
        final Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.pelvolix.ray.aarab.extra.FILE", "");
        sendBroadcast(error);
    }

    /**
     * Sets saving and savingName before starting AudioCacheSaver so the saver receiver accepts the
     * matching reply. A second request for the same file while it is saving is skipped, but a
     * different file replaces savingName, and the reply for the earlier save is then ignored.
     */
    private void startSave(final String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            // skip if this file is already being saved
            if (!filename.equals(savingName)) {
                Intent save = new Intent(AudioCacheService.this, AudioCacheSaver.class);
                // The cast needs the live store to be an AudioCacheMap, which is what the
                // constructor, onCreate and the loader receiver put there; the map is sent as a
                // Parcelable extra.
                save.putExtra("com.pelvolix.ray.aarab.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                save.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
                saving = true;
                savingName = filename;
                startService(save);
            }
        }
    }
    final void broadcastSaved(String filename) {
        final Intent saved = new Intent();
        saved.setAction("com.pelvolix.ray.aarab.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        sendBroadcast(saved);
    }
    /**
     * Package-private so the saver receiver can start a pending load. Clearing pendingName when it
     * names this file keeps the saver receiver from loading the same file a second time.
     */
    final void startLoad(final String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            // skip if this file is already being loaded
            if (!filename.equals(loadingName)) {
                Intent load = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                load.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
                loading = true;
                loadingName = filename;
                startService(load);
                if (filename.equals(pendingName)) {
                    pendingName = "";
                }
            }
        }
    }
    final void broadcastLoaded(String filename) {
        final Intent loaded = new Intent();
        loaded.setAction("com.pelvolix.ray.aarab.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        sendBroadcast(loaded);
    }
    final void broadcastCancelled(String filename) {
        final Intent cancelled = new Intent();
        cancelled.setAction("com.pelvolix.ray.aarab.AudioCache.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        sendBroadcast(cancelled);
    }
    /**
     * The message is placed in the FILE extra, the one broadcastGenericError leaves empty.
     */
    final void broadcastFileError(String message) {
        final Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.pelvolix.ray.aarab.extra.FILE", message);
        sendBroadcast(error);
    }
}

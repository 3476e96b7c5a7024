package com.pelvolix.ray.aarab;

import static com.pelvolix.ray.aarab.Hosting.app;
import static com.pelvolix.ray.aarab.Hosting.runNext;
import static com.pelvolix.ray.aarab.Hosting.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    private static final String SONG = "http://example.invalid/song.mp3";
    private static final String TUNE = "http://example.invalid/tune.mp3";

    private static AudioCacheService command(AudioCacheService service, String action, String filename) {
        Intent intent = new Intent("com.pelvolix.ray.aarab.AudioCache.action." + action);
        intent.putExtra("com.pelvolix.ray.aarab.extra.FILENAME", filename);
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static AudioCacheService newService() {
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @Test
    public void savedCacheLoadsIntoANewService() {
        AudioCacheService saving = newService();
        saving.putItem(SONG, 100, CacheStatus.DOWNLOADED);
        saving.setPath(SONG, "/cache/song.mp3");
        saving.markDownloaded(SONG, true);
        saving.setStatus(TUNE, CacheStatus.ERROR);
        command(saving, "SAVE_CACHE", "");
        runNext(AudioCacheSaver.class);
        assertEquals("com.pelvolix.ray.aarab_cache.dat",
                sent("com.pelvolix.ray.aarab.AudioCache.broadcast.SAVED").getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME"));

        AudioCacheService loading = command(newService(), "LOAD_CACHE", "com.pelvolix.ray.aarab_cache.dat");
        runNext(AudioCacheLoader.class);

        assertNotNull(sent("com.pelvolix.ray.aarab.AudioCache.broadcast.LOADED"));
        assertTrue(loading.isCached(SONG));
        assertEquals(CacheStatus.DOWNLOADED, loading.getStatus(SONG));
        assertEquals("/cache/song.mp3", loading.getPath(SONG));
        assertEquals(100, loading.getItem(SONG).percent);
        assertEquals(CacheStatus.ERROR, loading.getStatus(TUNE));
        assertFalse(loading.isCached(TUNE));
        // the loaded map reports its changes too
        loading.setStatus(TUNE, CacheStatus.READY);
        Hosting.deliver();
        assertEquals("READY", sent("com.pelvolix.ray.aarab.AudioCache.broadcast.STATUS_CHANGE")
                .getStringExtra("com.pelvolix.ray.aarab.extra.STATUS"));
    }

    @Test
    public void switchSavesTheLoadedCacheBeforeLoadingTheNext() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = controller.get();
        service.switchCache("a");
        runNext(AudioCacheLoader.class);
        service.setStatus(SONG, CacheStatus.READY);

        service.switchCache("b");
        Intent save = Hosting.nextStarted(AudioCacheSaver.class);
        assertEquals("a", save.getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME"));
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        Hosting.deliver();
        assertTrue(app().getFileStreamPath("a").exists());
        runNext(AudioCacheLoader.class);

        assertEquals("b", sent("com.pelvolix.ray.aarab.AudioCache.broadcast.LOADED").getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME"));
        assertFalse(service.hasItem(SONG));
        controller.destroy();
        assertEquals("b", Hosting.nextStarted(AudioCacheSaver.class).getStringExtra("com.pelvolix.ray.aarab.extra.FILENAME"));
    }

    @Test
    public void unreadableCacheFileSendsErrorAndKeepsTheCache() {
        assertTrue(app().getFileStreamPath("bad.dat").mkdirs());
        AudioCacheService service = newService();
        service.setStatus(SONG, CacheStatus.READY);
        command(service, "LOAD_CACHE", "bad.dat");
        runNext(AudioCacheLoader.class);

        assertNotNull(sent("com.pelvolix.ray.aarab.AudioCache.broadcast.ERROR"));
        assertNull(sent("com.pelvolix.ray.aarab.AudioCache.broadcast.LOADED"));
        assertEquals(CacheStatus.READY, service.getStatus(SONG));
    }
}

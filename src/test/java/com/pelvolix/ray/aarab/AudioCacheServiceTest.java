package com.pelvolix.ray.aarab;

import static com.pelvolix.ray.aarab.Hosting.app;
import static com.pelvolix.ray.aarab.Hosting.deliver;
import static com.pelvolix.ray.aarab.Hosting.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String URL = "http://example.invalid/song.mp3";

    @Test
    public void startedAndBoundServiceTellsItsListenerAndBroadcastsStatusChanges() {
        Intent start = new Intent("com.pelvolix.ray.aarab.AudioCache.action.START");
        ServiceController<AudioCacheService> controller =
                Robolectric.buildService(AudioCacheService.class, start).create().startCommand(0, 1);
        assertEquals(3, shadowOf(app()).getRegisteredReceivers().size());
        AudioCacheService service = ((LocalBinder) controller.get().onBind(start)).getService();
        assertSame(controller.get(), service);

        List<String> heard = new ArrayList<>();
        service.setListener((audioFile, status) -> heard.add(audioFile + " " + status));
        service.setStatus(URL, CacheStatus.QUEUED);
        deliver();

        assertEquals(List.of(URL + " QUEUED"), heard);
        Intent change = sent("com.pelvolix.ray.aarab.AudioCache.broadcast.STATUS_CHANGE");
        assertEquals("QUEUED", change.getStringExtra("com.pelvolix.ray.aarab.extra.STATUS"));
        assertEquals(URL, change.getStringExtra("com.pelvolix.ray.aarab.extra.FILE"));
        assertTrue(service.hasItem(URL));
        assertFalse(service.isCached(URL));

        String unknown = "http://example.invalid/never.mp3";
        assertEquals(CacheStatus.NONE, service.getStatus(unknown));
        assertEquals("", service.getPath(unknown));
        assertEquals("", service.getName(unknown));
        assertFalse(service.isCached(unknown));
        assertFalse(service.hasItem(unknown));
    }

    @Test
    public void deleteRemovesTheCachedFileAndKeepsTheEntryReady() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        File file = new File(service.createPath(URL));
        assertEquals(service.getCachePath(), file.getParent());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        service.putItem(URL, 100, CacheStatus.DOWNLOADED);
        service.setPath(URL, file.getPath());
        service.markDownloaded(URL, true);
        assertFalse(service.deleteCache("http://example.invalid/other.mp3"));
        assertFalse(service.hasItem("http://example.invalid/other.mp3"));

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent delete = new Intent("com.pelvolix.ray.aarab.AudioCache.action.DELETE");
        delete.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", URL);
        service.onStartCommand(delete, 0, 2);
        deliver();

        assertFalse(file.exists());
        assertEquals(CacheStatus.READY, service.getStatus(URL));
        assertFalse(service.isCached(URL));
        assertEquals(file.getName(), service.getName(URL));
        Intent deleted = sent("com.pelvolix.ray.aarab.AudioCache.broadcast.DELETED");
        assertNotNull(deleted);
        assertEquals(URL, deleted.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI"));
        assertEquals(file.getPath(), deleted.getStringExtra("com.pelvolix.ray.aarab.extra.TO_PATH"));
        assertNull(sent("com.pelvolix.ray.aarab.AudioCache.broadcast.ERROR"));
    }
}

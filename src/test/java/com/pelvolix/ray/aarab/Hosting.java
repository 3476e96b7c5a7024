/*
 * Test helpers over Robolectric's shadow application: code under test starts a service, runNext
 * takes that intent, checks it names the expected service, runs it synchronously and idles the
 * main looper, and sent then finds what it broadcast.
 */
package com.pelvolix.ray.aarab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does for the tests what Android does for the app: hands each started intent to the service it
 * names, and delivers broadcasts.
 */
final class Hosting {
    private Hosting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Consumes one queued start intent per call and fails the test if none is queued or it names
     * another class.
     */
    static Intent nextStarted(Class<?> service) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("nothing started " + service.getSimpleName(), intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the next started intent, which must name service, on this thread. */
    static void runNext(Class<? extends IntentService> service) {
        Robolectric.buildIntentService(service, nextStarted(service)).create().handleIntent();
        // Idling here delivers the service's broadcasts before the test inspects them.
        deliver();
    }

    static void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last broadcast sent with this action, or null. */
    static Intent sent(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Scans the whole list rather than stopping at a match, so repeated broadcasts yield
            // the latest.
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }
}

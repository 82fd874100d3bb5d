/*
 * Robolectric tests of ScreenShare's background sharing: each test calls shareImage, finds the
 * worker thread by its name, and joins it before checking what the activity started. The first
 * test creates the PNG only once that thread is sleeping, then checks the chooser and its wrapped
 * send intent. The second never creates the file and checks that nothing starts and at least 3100
 * ms pass.
 */
package com.synonix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Scans all live threads by name and fails if none is found, so it must run after shareImage
     * and before the worker ends.
     */
    private static Thread shareThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ShareThread")) {
                return t;
            }
        }
        throw new AssertionError("no ShareThread");
    }

    @Test
    public void sharesPngOnceItIsWritten() throws Exception {
        File png = new File(activity.getFilesDir(), "shot.png");
        new ScreenShare(activity).shareImage(png.getPath(), "Share via", "Look");
        Thread thread = shareThread();
        // Spins until the worker sleeps, so the file appears only after at least one check has
        // found it missing.
        while (thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        new FileOutputStream(png).close();
        thread.join();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.synonix.android.screenshots/screenshots/shot.png", uri.toString());
    }

    @Test
    public void missingFileSharesNothingAfterFiveWaits() throws Exception {
        long start = System.currentTimeMillis();
        new ScreenShare(activity).shareImage(new File(activity.getFilesDir(), "none.png").getPath(), "t", "m");
        shareThread().join();
        // Elapsed wall-clock time shows the worker waited before giving up.
        assertTrue(System.currentTimeMillis() - start >= 3100);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

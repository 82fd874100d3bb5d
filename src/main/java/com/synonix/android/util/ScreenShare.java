/*
 * Shares an image file through the system chooser without blocking the caller. shareImage starts a
 * background thread that waits for the file at the given path to appear, then sends it as a PNG
 * stream with the message text, using the stored activity to build a content URI and launch the
 * chooser.
 */
package com.synonix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShare {
    /**
     * Context for the content URI and for starting the chooser; it is set once, in the
     * constructor.
     */
    private Activity mActivity;
    public ScreenShare(Activity currentActivity) {
        Log.i("ScreenShare","Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
    }

    public void shareImage(String path, String title, String msg) {
        new ShareThread(path, title, msg).start();
    }


    class ShareThread extends Thread {
        String path = null;
        String title = null;
        String msg = null;

        public ShareThread(String path, String title, String msg) {
            super("ShareThread");

            this.path = path;
            this.msg = msg;
            this.title = title;
        }

        public void run() {
            File imagePath = new File(path);

            int maxAttempts = 5;
            int attemptDelay = 100;

            // The loop checks for the file at about 0, 100, 300, 700 and 1500 ms, and the delay
            // doubles after each miss. If all five checks miss, it sleeps 1600 ms more and exits
            // without sharing or logging a failure.
            for(int retry = 0 ; retry < maxAttempts; retry++) {
                if (!imagePath.exists()) {
                    Log.i("ScreenShare","File not created, trying in " + attemptDelay);
                    try {
                        Thread.sleep(attemptDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    attemptDelay *= 2;
                }
                else
                {
                    Log.i("ScreenShare","Sharing image " + imagePath.getAbsolutePath());

                    // The authority is the package name plus ".screenshots" and must match a
                    // provider the app declares for this file's location.
                    Uri uri = FileProvider.getUriForFile(mActivity,  mActivity.getPackageName() + ".screenshots", imagePath);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    mActivity.startActivity(Intent.createChooser(intent, title));
                    // Stops retrying once one chooser has been launched.
                    break;
                }
            }
        }

        private boolean saveThumbnail(View view, File file) {

            boolean ok = false;
            try {
                // A view with zero width or height makes createBitmap throw
                // IllegalArgumentException, which is caught below, so the method returns false.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);

                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        // This is reached only if compress returns without throwing; the finally
                        // block closes the stream in either case.
                        ok = true;
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return ok;
        }
    }
}

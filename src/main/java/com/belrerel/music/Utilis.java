/*
 * Static helpers: a single shared screen wake lock switched on and off, rounding down to two
 * decimals, an HTTP HEAD check that a URL answers 200, integer parsing with a fallback, and a
 * runtime request for external storage permissions. The wake lock is created lazily on the first
 * setScreenLock call and then reused, so a later call can release what an earlier one acquired.
 */
package com.belrerel.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;

import java.net.HttpURLConnection;
import java.net.URL;

public class Utilis {
    private static final String TAG = "My Tag";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Kept across calls so that a later call can release the lock acquired earlier
    private static PowerManager.WakeLock mWakeLock = null;

    protected static void setScreenLock(boolean lock, Context context) {
        try {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
            }
            // Not reference-counted, so one release undoes any number of acquires.
            mWakeLock.setReferenceCounted(false);
            if (lock) {
                if (mWakeLock != null && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            } else {
                try {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Floors, so negatives move away from zero: 3.14159 gives 314/100 = 3.14, while -1.234 gives
     * -124/100 = -1.24.
     */
    public static double arrotondamento(double x) {
        return Math.floor(100.0d * x) / 100.0d;
    }

    public static boolean existsURL(String URLName) {
        boolean existe = false;
        HttpURLConnection con = null;
        try {
            // This setting is static and applies to every HttpURLConnection in the process; a
            // redirecting URL reports false.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            // Only exactly 200 counts; any exception, such as a malformed URL or no network, also
            // yields false.
            if (con.getResponseCode() == 200) {
                existe = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return existe;
    }

    /**
     * Null or "12a" returns defaultVal.
     */
    public static int strToInt(String st, int defaultVal) {
        try {
            return Integer.parseInt(st);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Only write permission is checked, but both are requested; the answer reaches the
        // activity's permission callback with request code 1.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}

/*
 * Writes library messages to the Android log under one tag, at debug, verbose, info or error
 * level. Every call is skipped while the shared enabled flag is off.
 */
package logging;

import android.util.Log;

/**
 * The library's log, written to android.util.Log. CustomAndroidAPI.EnableLogAPI switches it on
 * and off for the whole library.
 */
public class Logger {

    private static final String TAG = "CustomAndroidAPI";

    /**
     * volatile, so a change made on one thread is seen by the next log call on any other thread
     * without locking.
     */
    private static volatile boolean enabled = true;

    private Logger() {}

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void printLog(String message) {
        if (enabled) Log.v(TAG, message);
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, message);
    }
}

/*
 * Sends debug, info and error lines to android.util.Log, all under the single tag
 * "OfficeMessenger".
 */
package app.util;

import android.util.Log;

/**
 * Writes the app's diagnostics to the Android log under one tag.
 */
public class LogUtils {

    private static final String TAG = "OfficeMessenger";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message, JsonReader data) {
        Log.d(TAG, message + " " + data);
    }

    public static void logEvent(JsonWriter data) {
        Log.i(TAG, data.toString());
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into "null", so the stack trace is still logged.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

/*
 * Wraps the app's default SharedPreferences in methods that lock on the Prefs instance. Each put
 * opens its own editor and commits synchronously, returning whether the write reached storage, so
 * writing several keys is not one atomic change.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private SharedPreferences prefs = null;

    public Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // Uses apply, which writes in the background and reports no result, unlike the commit used
        // by the put methods.
        editor.apply();
    }

    public synchronized boolean putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    public synchronized boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);

        return editor.commit();
    }

    public synchronized boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);

        return editor.commit();
    }

    public synchronized String getString(String key, String defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return prefs.getString(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}

package com.pelvomex.officemessenger.ui.lock;

import android.util.Log;

import app.fingerprint.Fingerprint;

/**
 * Forwards the fingerprint module's log lines and exceptions to logcat under the tag "Reprint".
 */
class FingerprintLogger implements Fingerprint.Logger {
    final ActivityLock activity;

    FingerprintLogger(ActivityLock activity)
    {
        this.activity = activity;
    }

    @Override
    public void log(String message) {
        Log.d("Reprint", message);
    }

    @Override
    public void log(Throwable throwable, String message) {
        Log.e("Reprint", message, throwable);
    }
}

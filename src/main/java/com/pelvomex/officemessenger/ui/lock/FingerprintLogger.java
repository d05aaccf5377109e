package com.pelvomex.officemessenger.ui.lock;

import android.util.Log;

import com.github.ajalt.reprint.core.Reprint;

/**
 * Forwards Reprint's log lines and exceptions to logcat under the tag "Reprint".
 */
class FingerprintLogger implements Reprint.Logger {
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
    public void logException(Throwable throwable, String message) {
        Log.e("Reprint", message, throwable);
    }
}

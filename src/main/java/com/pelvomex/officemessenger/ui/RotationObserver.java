/*
 * Re-applies BaseActivity's orientation rule whenever the auto-rotate system setting changes.
 */
package com.pelvomex.officemessenger.ui;

import android.database.ContentObserver;
import android.os.Handler;

class RotationObserver extends ContentObserver {
    final BaseActivity activity;

    RotationObserver(BaseActivity activity, Handler handler) {
        super(handler);

        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        activity.applyOrientation();
    }
}

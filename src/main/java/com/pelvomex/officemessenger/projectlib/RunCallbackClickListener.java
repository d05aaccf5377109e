/*
 * Dialog button handler that calls onCancel on the stored ActionCallback, ignoring which button
 * was pressed.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class RunCallbackClickListener implements DialogInterface.OnClickListener {

    final ActionCallback callback;

    RunCallbackClickListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}

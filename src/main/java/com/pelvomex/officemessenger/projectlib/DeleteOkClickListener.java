/*
 * Dialog button handler that reports the fixed string "DeleteOk" to the string callback it was
 * built with.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class DeleteOkClickListener implements DialogInterface.OnClickListener {

    final AlertDialogs.StringCallback callback;

    DeleteOkClickListener(AlertDialogs.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was tapped is ignored, so every click yields the same string.
        callback.onConfirm("DeleteOk");
    }
}

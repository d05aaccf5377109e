/*
 * Behaves like DeleteOkClickListener: any click on its button passes "DeleteOk" to the stored
 * callback, whatever button was tapped.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class DeleteOkSecondClickListener implements DialogInterface.OnClickListener {

    final AlertDialogs.StringCallback callback;

    DeleteOkSecondClickListener(AlertDialogs.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback is called unchecked, so a null callback throws NullPointerException on
        // click.
        callback.onConfirm("DeleteOk");
    }
}

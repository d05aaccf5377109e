/*
 * Dialog button handler that passes the fixed string "RecoveryOk" to its string callback, whatever
 * button was pressed.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class RecoveryOkClickListener implements DialogInterface.OnClickListener {

    final AlertDialogs.StringCallback callback;

    RecoveryOkClickListener(AlertDialogs.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm("RecoveryOk");
    }
}

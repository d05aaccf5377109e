package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the OK button of the sync dialog. It reports "SyncOk" through its callback.
 */
final class SyncOkListener implements DialogInterface.OnClickListener {
    final AlertDialogs.StringCallback okCallback;

    /** Builds a custom listener instance */
    SyncOkListener(final AlertDialogs.StringCallback okCallback) {
        this.okCallback = okCallback;
    }

    /**
     * Called when the user clicks on the OK button; triggers the callback with text describing the action of the user.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // Always passes "SyncOk", whatever button was clicked; this string is the only information
        // the callback receives.
        okCallback.onConfirm("SyncOk");
    }
}

package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the OK button of the dialog shown when a file upload failed. It reports "FileUploadFailOk" through its callback.
 */
final class FileUploadFailOkListener implements DialogInterface.OnClickListener {
    final AlertDialogs.StringCallback okCallback;

    /** Builds a custom listener instance */
    FileUploadFailOkListener(final AlertDialogs.StringCallback okCallback) {
        this.okCallback = okCallback;
    }

    /**
     * Called when the user clicks on the OK button; triggers the callback with a string describing the action of the user.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // The fixed string is the only information passed on; the dialog and the button index are
        // dropped.
        okCallback.onConfirm("FileUploadFailOk");
    }
}

package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the Cancel button of a text input dialog. It reports "Cancel" through its callback.
 */
final class CancelInputDialogListener implements DialogInterface.OnClickListener {

    final AlertDialogs.InputLinkCallback inputCallback;

    /**
     * Constructs a new CancelInputDialogListener that reports the Cancel click to the given callback.
     */
    CancelInputDialogListener(final AlertDialogs.InputLinkCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * Called when the user clicks on the Cancel button. Note that the function arguments are not used as they are part of the inherited abstract method defined
     * in the Android API.
     */
    @Override
    public void onClick(DialogInterface anInterface, int whichWasClicked) {
        // Reports the same token as CancelInputListener, so the callback cannot tell which of the
        // two classes was used.
        inputCallback.onInput("Cancel");
    }
}

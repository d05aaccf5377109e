package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the Cancel button of a text input dialog. It reports "Cancel" through its callback.
 */
final class CancelInputListener implements DialogInterface.OnClickListener {

    final AlertDialogs.InputLinkCallback inputCallback;

    /**
     * Constructs a new CancelInputListener that reports the Cancel click to the given callback.
     */
    CancelInputListener(final AlertDialogs.InputLinkCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * Called when the user clicks on the Cancel button. Note that the function arguments are not used as they are part of the inherited abstract method defined
     * in the Android API.
     *
     * @param whichWasClicked OS supplied index of the clicked button, not used here.
     */
    @Override
    public void onClick(DialogInterface anInterface, int whichWasClicked) {
        // Shares its callback type with the text listeners, so the literal "Cancel" is what
        // separates a cancel from typed input.
        inputCallback.onInput("Cancel");
    }
}

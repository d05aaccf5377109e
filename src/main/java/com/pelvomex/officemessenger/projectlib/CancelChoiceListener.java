package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the Cancel button of a choice dialog. It reports "Cancel" through its callback.
 */
final class CancelChoiceListener implements DialogInterface.OnClickListener {
    /**
     * The same callback type carries item texts from ItemChoiceListener, so both kinds of report
     * arrive through one method.
     */
    final AlertDialogs.LinkModeCallback cancelChoiceCallback;

    /**
     * Constructs a new CancelChoiceListener that reports the Cancel click to the given callback.
     */
    CancelChoiceListener(final AlertDialogs.LinkModeCallback cancelChoiceCallback) {
        this.cancelChoiceCallback = cancelChoiceCallback;
    }

    /**
     * Called when the user clicks on the Cancel button. Note that the function arguments are not used as they are part of the inherited abstract method defined
     * in the Android API.
     *
     * @param whichWasClicked OS supplied index of the clicked button, not used here.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // An item whose text is exactly "Cancel" reaches the callback the same way as this click.
        cancelChoiceCallback.onModeSelected("Cancel");
    }
}

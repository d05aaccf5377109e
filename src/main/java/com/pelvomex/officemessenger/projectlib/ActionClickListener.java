package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Dialog button listener that runs the action of the given callback.
 */
final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Runs on every click; the dialog and button index are not passed on, so one handler cannot
     * tell buttons apart.
     */
    final ActionCallback actionHandler;

    /**
     * Constructs a new ActionClickListener that runs the given callback when the button is clicked.
     */
    ActionClickListener(final ActionCallback actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Called when the user clicks on the button. Note that the function arguments are not used as they are part of the inherited abstract method defined in the
     * Android API.
     *
     * @param whichWasClicked OS supplied index of the clicked button, not used here.
     */
    @Override
    public void onClick(DialogInterface anInterface, int whichWasClicked) {
        actionHandler.onConfirm();
    }
}

package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener that dismisses the dialog when its button is clicked.
 */
final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Dismisses the dialog.
     *
     * @param dialogInterface The interface which initiated the action
     * @param whichWasClicked Used to identify which part of the dialog was actioned
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // A dismiss from here does not trigger an OnCancelListener, since those run only when the
        // dialog is cancelled.
        dialogInterface.dismiss();
    }
}

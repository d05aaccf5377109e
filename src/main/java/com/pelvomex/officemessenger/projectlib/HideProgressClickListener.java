package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Dialog button listener that clears the frozen session state.
 */
final class HideProgressClickListener implements DialogInterface.OnClickListener {

    /**
     * Clears the frozen session state.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // Runs for whatever button it is attached to; the index is ignored.
        SessionState.setFrozen(false);
    }
}

package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that clears the frozen session state when the dialog is cancelled.
 */
final class HideProgressCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Called when the dialog is cancelled; clears the frozen session state.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Needed besides the click listener: back or outside-touch cancellation calls onCancel,
        // not the button listeners.
        SessionState.setFrozen(false);
    }
}

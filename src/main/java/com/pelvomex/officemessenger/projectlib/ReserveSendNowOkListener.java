package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

/**
 * Listener on the OK button of the dialog that offers to send a reserved message now. It reports the choice through its callback.
 */
final class ReserveSendNowOkListener implements DialogInterface.OnClickListener {

    /**
     * Stored as given; a null callback is accepted here and only fails when OK is clicked.
     */
    final AlertDialogs.StringCallback reserveSendNowCallback;

    /**
     * Constructs a new ReserveSendNowOkListener that reports the OK click to the given callback.
     */
    ReserveSendNowOkListener(final AlertDialogs.StringCallback reserveSendNowCallback) {
        this.reserveSendNowCallback = reserveSendNowCallback;
    }

    /**
     * Called when the user clicks on the OK button; triggers the callback with text describing the action of the user.
     *
     * Note, there are two unused function parameters.  These are a result of the inherited method call specified by the Android API.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // Always reports this exact token, whatever button index arrives.
        reserveSendNowCallback.onConfirm("ReserveMessageSendNowOK");
    }
}

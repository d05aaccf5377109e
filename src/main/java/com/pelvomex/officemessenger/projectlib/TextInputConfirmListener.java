package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Listener on the Confirm button of a text input dialog. It passes the entered text to the callback.
 */
final class TextInputConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Kept by reference; its text is read only when Confirm is clicked.
     */
    final EditText textField;
    final AlertDialogs.InputLinkCallback inputCallback;

    /**
     * Constructs a new TextInputConfirmListener that reports the text of the given field to the given callback.
     */
    TextInputConfirmListener(final EditText textField, final AlertDialogs.InputLinkCallback inputCallback) {
        this.textField = textField;
        this.inputCallback = inputCallback;
    }

    /**
     * Called when the user clicks on the Confirm button. This method initiates a callback which transmits the user input to the caller.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // Passes the raw text, untrimmed and possibly empty, exactly as TextInputOkListener does.
        String text = textField.getText().toString();
        inputCallback.onInput(text);
    }
}

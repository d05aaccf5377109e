package com.pelvomex.officemessenger.projectlib;

import android.widget.EditText;

import android.content.DialogInterface;

/**
 * Listener on the OK button of a text input dialog. It reports the entered text through its callback.
 */
final class TextInputOkListener implements DialogInterface.OnClickListener {
    final EditText textField;
    final AlertDialogs.InputLinkCallback inputCallback;

    /**
     * Constructs a new TextInputOkListener that reports the text of the given field to the given callback.
     */
    TextInputOkListener(final EditText textField, final AlertDialogs.InputLinkCallback inputCallback) {
        this.textField = textField;
        this.inputCallback = inputCallback;
    }

    /**
     * Called when the user clicks on the OK button; triggers the callback with the user's input.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int whichWasClicked) {
        // Read at click time, not at construction, so the callback sees the final edit; an empty
        // field gives an empty string.
        String text = textField.getText().toString();
        inputCallback.onInput(text);
    }
}

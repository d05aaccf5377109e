/*
 * Passes the text of the tapped entry of a dialog list to a string callback.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

final class ItemSelectClickListener implements DialogInterface.OnClickListener {

    final AlertDialogs.StringCallback callback;
    final CharSequence[] items;

    ItemSelectClickListener(AlertDialogs.StringCallback callback, CharSequence[] items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes items, so the array must match what the dialog shows; String.valueOf turns
        // the CharSequence into a String.
        callback.onConfirm(String.valueOf(items[which]));
    }
}

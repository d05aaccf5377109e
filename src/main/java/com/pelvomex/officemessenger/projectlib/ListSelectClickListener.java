/*
 * Reports the name of the tapped entry of a dialog list to a string callback, and does nothing
 * when no callback was given.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.DialogInterface;

import app.draft.NamedCount;

import java.util.List;

final class ListSelectClickListener implements DialogInterface.OnClickListener {

    final AlertDialogs.StringCallback callback;
    final List items;

    ListSelectClickListener(AlertDialogs.StringCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Every element of items is cast to NamedCount, so a list holding any other type throws
        // ClassCastException when that entry is tapped; which must index the same list the dialog
        // shows.
        if (callback != null)
            callback.onConfirm(String.valueOf(((NamedCount) items.get(which)).getName()));
    }
}

/*
 * Dialog button listener that finishes the activity whichever button index is passed. It is used
 * by the toolbar back confirmation.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener {
    final ActivitySelectMember activity;

    BackClickListener(ActivitySelectMember activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

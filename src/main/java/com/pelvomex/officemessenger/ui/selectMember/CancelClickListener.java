/*
 * Dialog button listener that finishes the activity whichever button index is passed. It is used
 * by the system back-press confirmation.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ActivitySelectMember activity;

    CancelClickListener(ActivitySelectMember activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

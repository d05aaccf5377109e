/*
 * Closes the share activity when the action bar's back button is tapped.
 */
package com.pelvomex.officemessenger.ui.share;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final ActivityShare activity;
    FinishClickListener(ActivityShare shareActivity){
        activity = shareActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * Sends the keyboard's Go action from the password field to validateAndLogin; returning false lets
 * the editor's default Go handling still run.
 */
package com.pelvomex.officemessenger.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements  TextView.OnEditorActionListener{
    final ActivityLogin activity ;
    EditorActionListener(ActivityLogin activity ) {
        this.activity = activity ;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_GO) {
            this.activity.validateAndLogin();
        }

        return false;
    }
}

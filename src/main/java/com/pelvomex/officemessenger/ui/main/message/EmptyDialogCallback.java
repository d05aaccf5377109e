/*
 * Callback for the empty-password dialog from AgreeMessageFragment.validatePassword; confirming
 * and cancelling take no action, so the user stays on the form.
 */
package com.pelvomex.officemessenger.ui.main.message;

import com.pelvomex.officemessenger.projectlib.ActionCallback;

class EmptyDialogCallback implements ActionCallback {
    final AgreeMessageFragment fragment;

    EmptyDialogCallback(AgreeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}

package com.pelvomex.officemessenger.ui.main.message;

import com.pelvomex.officemessenger.projectlib.ActionCallback;

/**
 * Callback for the error dialog that AgreeMessageFragment.onResult shows after a failed request;
 * neither button acts further, since the password was already cleared.
 */
class MessageDialogCallback implements ActionCallback {
    final AgreeMessageFragment fragment;

    MessageDialogCallback(AgreeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}

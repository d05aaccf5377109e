/*
 * After the user confirms an approval, reads the typed password and starts an ApprovalRequestTask
 * on the shared thread pool with the fragment, its ApprovalInfo and action code 1.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.os.AsyncTask;

import com.pelvomex.officemessenger.projectlib.ActionCallback;
import com.pelvomex.officemessenger.ui.approval.ApprovalRequestTask;

class ApproveRequestCallback implements ActionCallback {
    final ApproveClickListener okClickListener;

    ApproveRequestCallback(ApproveClickListener approveClickListener) {
        this.okClickListener = approveClickListener;
    }

    @Override
    public void onConfirm() {
        final String password = this.okClickListener.fragment.passwordInput.getText().toString();
        // RejectRequestCallback passes code 2 here instead; the fragment gets the outcome through
        // onResult.
        new ApprovalRequestTask(this.okClickListener.fragment, this.okClickListener.fragment.agreeMessage, password, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancelling sends nothing and leaves the form as it was.
     */
    @Override
    public void onCancel() {
    }
}

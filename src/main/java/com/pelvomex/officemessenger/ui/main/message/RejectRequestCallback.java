package com.pelvomex.officemessenger.ui.main.message;

import android.os.AsyncTask;

import com.pelvomex.officemessenger.projectlib.ActionCallback;
import com.pelvomex.officemessenger.ui.approval.ApprovalRequestTask;

/**
 * After the user confirms a rejection, reads the typed password and starts an ApprovalRequestTask
 * on the shared thread pool with action code 2, where the approve path uses 1.
 */
class RejectRequestCallback implements ActionCallback {
    final RejectClickListener rejectClickListener;

    RejectRequestCallback(RejectClickListener rejectClickListener) {
        this.rejectClickListener = rejectClickListener;
    }

    @Override
    public void onConfirm() {
        final String password = this.rejectClickListener.fragment.passwordInput.getText().toString();
        new ApprovalRequestTask(this.rejectClickListener.fragment, this.rejectClickListener.fragment.agreeMessage, password, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancelling sends nothing and leaves the form as it was.
     */
    @Override
    public void onCancel() {
    }
}

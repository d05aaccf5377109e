package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.solution.R;

/**
 * Handles clicks on the reject button the same way approve is handled. Once validatePassword
 * passes, it shows a reject confirmation with Reject and Cancel labels, and RejectRequestCallback
 * sends the request if the user confirms.
 */
class RejectClickListener implements View.OnClickListener {
    final AgreeMessageFragment fragment;

    RejectClickListener(AgreeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.validatePassword()) {
            AlertDialogs.showConfirm(new RejectRequestCallback(this), this.fragment.getActivity(), this.fragment.getString(R.string.approval_dialog_request_reject), this.fragment.getString(R.string.approval_reject), this.fragment.getString(R.string.Common_Cancel));
        }
    }
}

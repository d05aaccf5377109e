/*
 * Handles clicks on the approve button. Once validatePassword passes, it asks for confirmation
 * with OK and Cancel labels and hands the answer to ApproveRequestCallback, which reaches the
 * fragment through this listener's field.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.solution.R;

class ApproveClickListener implements View.OnClickListener {
    final AgreeMessageFragment fragment;

    ApproveClickListener(AgreeMessageFragment agreeMessageFragment) {
        this.fragment = agreeMessageFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.validatePassword()) {
            AlertDialogs.showConfirm(new ApproveRequestCallback(this), this.fragment.getActivity(), this.fragment.getString(R.string.approval_dialog_request_ok), this.fragment.getString(R.string.approval_ok), this.fragment.getString(R.string.Common_Cancel));
        }
    }
}

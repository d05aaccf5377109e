/*
 * Shows one approval request, passed in as a serialized ApprovalInfo, and lets the user approve or
 * reject it, with a password when the request asks for one. onCreateView reads the "data" argument
 * that newInstance stores, then sets the visibility of the button and password rows from it. Both
 * buttons call validatePassword before showing a confirmation dialog. The dialog's callback starts
 * an ApprovalRequestTask with this fragment as its callback. onResult then either marks the info
 * approved and hides the buttons, or clears the password and shows the error. passwordInput and
 * agreeMessage are package-visible so the listener classes can read them.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.approval.ApprovalInfo;
import com.pelvomex.officemessenger.ui.approval.ApprovalRequestTask;

import io.netty.util.internal.StringUtil;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class AgreeMessageFragment extends Fragment implements ApprovalRequestTask.ApprovalCallback {
    private LinearLayout passwordLayout;
    AppCompatEditText passwordInput;
    ApprovalInfo agreeMessage;
    private LinearLayout agreeLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agree_message_view, container, false);
        this.passwordLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_agree_password);
        this.agreeLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_agree);
        this.passwordInput = (AppCompatEditText) view.findViewById(R.id.tv_fragment_agree_pass);
        this.agreeMessage = (ApprovalInfo) getArguments().getSerializable("data");
        // Must run after all three views and agreeMessage are assigned, since it reads each of
        // them.
        updateButtonVisibility();
        view.findViewById(R.id.btn_fragment_agree_reject).setOnClickListener(new RejectClickListener(this));
        view.findViewById(R.id.btn_fragment_agree_ok).setOnClickListener(new ApproveClickListener(this));
        return view;
    }

    /**
     * Hides the button row (GONE is 8, VISIBLE is 0) when approvalKey is 1, success is false or
     * isApproval is set, and shows the password row only when useAuth is set. For example,
     * approvalKey 0, success true and isApproval false shows the buttons. A null agreeMessage
     * leaves the layout's defaults.
     */
    private void updateButtonVisibility() {
        if (this.agreeMessage != null) {
            LinearLayout linearLayout = this.agreeLayout;
            int i1 = 0;
            if (this.agreeMessage.approvalKey == 1 || !this.agreeMessage.success) {
                i1 = 8;
            }
            linearLayout.setVisibility(i1);
            this.passwordLayout.setVisibility(this.agreeMessage.useAuth ? 0 : 8);
            // Checked last so it overrides the row visibility set above; onResult relies on this
            // after it sets isApproval.
            if (this.agreeMessage.isApproval) {
                this.agreeLayout.setVisibility(View.GONE);
            }
        }
    }

    public static AgreeMessageFragment newInstance(ApprovalInfo approvalInfo) {
        AgreeMessageFragment fragment = new AgreeMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("data", approvalInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns false, after showing an info dialog, only when auth is required and the password is
     * empty; callers then skip their confirmation dialog. With no agreeMessage it returns true.
     */
    final boolean validatePassword() {
        if (this.agreeMessage != null && this.agreeMessage.useAuth && StringUtil.isNullOrEmpty(this.passwordInput.getText().toString())) {
            AlertDialogs.showConfirm(new EmptyDialogCallback(this), getActivity(), getString(R.string.approval_dialog_request_empty), getString(R.string.approval_ok), null);
            return false;
        } else return true;
    }

    @Override
    public void onResult(ApprovalInfo result) {
        if (result.success) {
            ApprovalInfo approvalInfo = this.agreeMessage;
            if (approvalInfo != null) {
                approvalInfo.isApproval = true;
                updateButtonVisibility();
            }
        } else if (getActivity() != null) {
            passwordInput.setText("");
            AlertDialogs.showConfirm(new MessageDialogCallback(this), getActivity(), result.errorMessage, getString(R.string.Common_OK), null);
        }
        // Runs for success and failure alike; the cast requires the host activity to be
        // ActivityMessageView.
        if (getActivity() != null) {
            TextUtil.hideKeyboard(getActivity());
            ((ActivityMessageView) getActivity()).bindSocket();
        }
    }
}

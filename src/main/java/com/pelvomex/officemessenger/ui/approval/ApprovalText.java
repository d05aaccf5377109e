/*
 * Builds a localized preview line for an approval event from its status code and JSON object. The
 * type code is first mapped to a localized label, and then one of three format strings is chosen
 * by status. A null object, status NONE or any code outside 1–3 yields null. For example, status 2
 * with type "OUTPUT" takes the PRINT label and formats it into approval_preview2.
 */
package com.pelvomex.officemessenger.ui.approval;

import app.util.JsonReader;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.solution.R;

public class ApprovalText {
    /**
     * The int values are the raw status codes that callers pass in, and they are compared through
     * .value.
     */
    public enum ApprovalStatus
    {
        NONE(0),
        UNAPPROVAL(1),
        APPROVALED(2),
        APPROVAL_REJECT(3);

        public final int value;

        ApprovalStatus(int value) { this.value = value; }
    }

    public static String buildApprovalMessage(int status, JsonReader approvalObject) {
        if ( approvalObject == null ) return null;

        String approvalType = approvalObject.getString("ApprovalType");
        // MemberKey is read for every status but is used only by the unapproved text.
        long memberKey = approvalObject.getLong("MemberKey");

        // Only statuses 1, 2 and 3 produce text; any other code falls through to the null at the
        // end.
        if ( status == ApprovalStatus.UNAPPROVAL.value || status == ApprovalStatus.APPROVALED.value || status == ApprovalStatus.APPROVAL_REJECT.value) {
            // Unrecognized type codes become an empty label, while a null type stays null and is
            // passed to the format as it is.
            if ( approvalType != null ) {
                if (approvalType.equals("DLSW_FILE"))
                    approvalType = OMMan.getAppContext().getString(R.string.DLSW_FILE);
                else if (approvalType.equals("DLRM_FILE"))
                    approvalType = OMMan.getAppContext().getString(R.string.DLRM_FILE);
                else if (approvalType.equals("DLRM_DEVICE"))
                    approvalType = OMMan.getAppContext().getString(R.string.DLRM_DEVICE);
                else if (approvalType.equals("OUTPUT"))
                    approvalType = OMMan.getAppContext().getString(R.string.PRINT);
                else if (approvalType.equals("OUTPUT_WM"))
                    approvalType = OMMan.getAppContext().getString(R.string.PRINT_WM);
                else
                    approvalType = "";
            }

            if (status == ApprovalStatus.UNAPPROVAL.value) {
                // This format takes two arguments: the member name looked up by MemberKey,
                // then the type label.
                return String.format(OMMan.getAppContext().getResources().getString(R.string.approval_preview1), OrganizationCache.getMember(memberKey).getDisplayName(), approvalType);
            } else if (status == ApprovalStatus.APPROVALED.value) {
                // The approved and rejected formats take only the type label, with no member name.
                return String.format(OMMan.getAppContext().getResources().getString(R.string.approval_preview2), approvalType);
            } else if (status == ApprovalStatus.APPROVAL_REJECT.value) {
                return String.format(OMMan.getAppContext().getResources().getString(R.string.approval_preview3), approvalType);
            }
        }

        return null;
    }
}

/*
 * Serializable data holder for one approval exchange: the request tasks fill its result flags,
 * error message, approval fields and HTML for their callbacks.
 */
package com.pelvomex.officemessenger.ui.approval;

import java.io.Serializable;

public class ApprovalInfo implements Serializable {
	public boolean success = false;
	public String errorMessage = "";

	public long approvalKey;

	public String approvalType;

	public boolean isApproval;
	public boolean useAuth;

	public String requestUrl;
	public String adminPageUrl;

	public String html;
}

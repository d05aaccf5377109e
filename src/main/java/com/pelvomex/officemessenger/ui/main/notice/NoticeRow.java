/*
 * Contract shared by list rows: give the inflated root view, and fill it from a node.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;

interface NoticeRow {
	View getRootView();
	void bind(OrganizationNode node);
}

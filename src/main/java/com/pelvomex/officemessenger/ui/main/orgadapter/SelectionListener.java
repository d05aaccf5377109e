/*
 * Declares callbacks for moving through organization items and for reporting selected-id changes:
 * one id added, one removed, or the whole set replaced.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;

public interface SelectionListener {
    void pushOrganizationItem(OrganizationItem item);
    void onItemOpen(OrganizationItem item);
    void onGroupItemClick(OrganizationItem item);
    void onIdAdded(String id);
    void onIdRemoved(String id);
    void onIdsReplaced(ArrayList<String> ids);
}

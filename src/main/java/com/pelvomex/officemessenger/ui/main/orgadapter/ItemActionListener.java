/*
 * Declares three callbacks that take an OrganizationItem: push it, open it, or react to a tap on a
 * group item.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

interface ItemActionListener {
    void pushOrganizationItem(OrganizationItem item);

    void onOpen(OrganizationItem item);
    void onGroupItemClick(OrganizationItem item);
}

/*
 * Routes taps on the drawer's left list: group items go to the selection listener when one is set,
 * and otherwise to orgListener; member items open only when not in selection mode.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class LeftItemClickListener implements OrgTreeAdapter.OnItemClickListener {
    final OrgDrawerView owner;

    LeftItemClickListener(OrgDrawerView root) {
        owner = root;
    }

    @Override
    public void onItemClick(OrganizationItem item, int position) {
        // Looks up owner.leftItems by position; the item passed in is not used.
        OrganizationItem org = owner.leftItems.get(position);
        if (org.getRelation() == null) {
            if (owner.selectionListener != null) {
                owner.selectionListener.onGroupItemClick(org);
            } else {
                owner.orgListener.onGroupItemClick(org);
            }
        } else {
            if (owner.selectionListener == null) {
                owner.orgListener.onOpen(org);
            }
        }
    }
}

/*
 * Handles taps, check toggles and select-all from the drawer's right member list. In selection
 * mode it reports id changes to owner.selectionListener and does not edit selectedIds itself.
 * Otherwise taps push groups or open members through owner.orgListener.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;

class RightItemListener implements MemberListAdapter.MemberListListener {
    final OrgDrawerView owner;

    RightItemListener(OrgDrawerView root) {
        owner = root;
    }

    @Override
    public void onItemClick(OrganizationItem v, int childPosition) {
        // Reads the item by position from owner.rightItems; the item passed in is not used.
        OrganizationItem org = owner.rightItems.get(childPosition);
        if (owner.selectionListener != null) {
            if (org.getRelation() == null) {
                owner.selectionListener.pushOrganizationItem(org);
            } else {
                if (owner.selectionListener != null) {
                    owner.selectionListener.onItemOpen(org);
                } else if (owner.orgListener != null) {
                    owner.orgListener.onOpen(org);
                }
            }
        } else {
            if (org.getRelation() == null) {
                owner.orgListener.pushOrganizationItem(org);
            } else {
                owner.orgListener.onOpen(org);
            }
        }
    }

    @Override
    public void onItemCheck(OrganizationItem v, int childPosition) {
        OrganizationItem org = owner.rightItems.get(childPosition);
        if (owner.selectionListener != null) {
            if (org.getRelation() == null) {
                // Toggles a whole group on a copy of the selection. With selected [1,2,3] and
                // group [2,3], every member is already present, so the result is [1]; with
                // selected [1], it becomes [1,2,3].
                ArrayList<String> idList = org.getGroup().getItems();
                ArrayList<String> temp = new ArrayList<>(owner.selectedIds);
                if (temp.containsAll(idList)) {
                    temp.removeAll(idList);
                } else {
                    temp.addAll(idList);
                }
                owner.selectionListener.onIdsReplaced(temp);
            } else {
                // Member ids are compared as the decimal text of the member key.
                String id = String.valueOf(org.getRelation().getMemberKey());
                if (owner.selectedIds.contains(id)) {
                    owner.selectionListener.onIdRemoved(id);
                } else {
                    owner.selectionListener.onIdAdded(id);
                }
                // notify right adapter
                owner.rightAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemSelect(OrganizationItem org) {
        // Select-all over the ids that setupAdapters gave the right adapter, with excluded ids
        // dropped from the current selection first. It does nothing when the right list is empty,
        // and it needs selectionListener to be set.
        if (owner.rightItems.size() > 0) {
            ArrayList<String> allIds = owner.rightAdapter.getAllIds();
            ArrayList<String> temp = new ArrayList<>(owner.selectedIds);
            temp.removeAll(owner.excludedIds);
            if (temp.containsAll(owner.rightAdapter.getAllIds())) {
                temp.removeAll(allIds);
            } else {
                temp.addAll(allIds);
            }
            owner.selectionListener.onIdsReplaced(temp);
        }
    }
}

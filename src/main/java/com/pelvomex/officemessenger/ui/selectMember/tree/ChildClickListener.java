/*
 * Toggles one member in or out of the fragment's selection when a child row of the member tree is
 * tapped, then redraws the list.
 */
package com.pelvomex.officemessenger.ui.selectMember.tree;

import android.view.View;
import android.widget.ExpandableListView;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final MemberTreeFragment fragment;

    ChildClickListener(MemberTreeFragment treeFragment){
        fragment = treeFragment;

    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        OrganizationItem item = fragment.adapter.getChild(groupPosition, childPosition);
        long childKey = item.getRelation().getMemberKey();
        String key = String.valueOf(childKey);

        // Selection entries are string forms of member keys, so the numeric key is converted
        // before the lookup. A key already present is removed and any other key is added.
        if(fragment.selectedMembers.contains(String.valueOf(childKey))){
            fragment.listener.removeMember(key);
        }
        else {
            fragment.listener.addMember(key, true);
        }

        fragment.adapter.notifyDataSetChanged();
        // Returning false leaves the click unconsumed, so the list view's own child-click handling
        // still runs.
        return false;
    }
}

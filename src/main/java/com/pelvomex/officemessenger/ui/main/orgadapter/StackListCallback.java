/*
 * List callback on the drawer stack that attaches the member fragment as listener to each newly
 * pushed level; every other kind of change is ignored.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import androidx.databinding.ObservableList;

class StackListCallback extends ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>> {

    final MemberOrganizationFragment fragment;

    StackListCallback(MemberOrganizationFragment drawerHost) {
        this.fragment = drawerHost;
    }

    @Override
    public void onChanged(ObservableList<OrgDrawerView> sender) {

    }

    @Override
    public void onItemRangeChanged(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeInserted(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {
        // Handles batch inserts as well: inserting two levels at position 3 sets the listener on
        // levels 3 and 4.
        for(int i = positionStart; i < positionStart + itemCount; i++)
            sender.get(i).setOnOrgListener(fragment);
    }

    @Override
    public void onItemRangeMoved(ObservableList<OrgDrawerView> sender, int fromPosition, int itemCount, int toPosition) {

    }

    @Override
    public void onItemRangeRemoved(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

    }
}

/*
 * Watches an observable list of drawer rows and gives each newly inserted row the owning flat-list
 * fragment as both of its listeners. Only insertions are handled; the other list changes are
 * ignored.
 */
package com.pelvomex.officemessenger.ui.selectMember.tree;

import androidx.databinding.ObservableList;

import com.pelvomex.officemessenger.ui.main.orgadapter.OrgDrawerView;

class MemberListChangeListener extends ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>> {
    final MemberFlatListFragment owner;

    MemberListChangeListener(MemberFlatListFragment fragment){
        owner = fragment;
    }

    /**
     * Intentionally empty: whole-list changes attach no listeners here.
     */
    @Override
    public void onChanged(ObservableList<OrgDrawerView> sender) {

    }

    @Override
    public void onItemRangeChanged(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeInserted(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {
        // Covers exactly the inserted range. For example, a start of 3 and a count of 2 visits
        // items 3 and 4.
        for(int i = positionStart; i < positionStart + itemCount; i++){
            OrgDrawerView view = sender.get(i);
            view.setListeners(owner, owner);
        }
    }

    @Override
    public void onItemRangeMoved(ObservableList<OrgDrawerView> sender, int fromPosition, int toPosition, int itemCount) {

    }

    @Override
    public void onItemRangeRemoved(ObservableList<OrgDrawerView> sender, int positionStart, int itemCount) {

    }
}
